/*
 * Asks for confirmation, with the file name as the message, before deleting one track. Yes passes
 * the same name to the activity's deleteTrack, and No does nothing.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteTrackDialog {
	public static void show(final BabblerActivity context, final String fileName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setIcon(R.drawable.bankdelete);
		alertbox.setTitle("Confirm Sound Track Delete");
		alertbox.setMessage(fileName);
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				context.deleteTrack(fileName);
			}
		});
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}
}
