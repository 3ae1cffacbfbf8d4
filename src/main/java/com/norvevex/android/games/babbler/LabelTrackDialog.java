/*
 * Lets the user edit a track's label. The field starts with the label stored in the track's
 * properties, and on Ok the activity's labelTrack gets the text. Cancel leaves the label as it
 * was.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class LabelTrackDialog {
	public static void show(final BabblerActivity context, final String fileName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setTitle("Label Track");
		alertbox.setIcon(R.drawable.bank);
		alertbox.setMessage("Label for sound track: '" + fileName + "'");
		final EditText input = new EditText(context);
		// A track with no stored label gives null here, and the field then starts empty.
		String label = (String) TrackProps.getProps(fileName).get(TrackProps.LABEL_KEY);
		if (label != null) {
			input.setText(label);
		}
		alertbox.setView(input);
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The text goes through as typed, without trimming, so an empty label is passed on
				// too.
				context.labelTrack(fileName, input.getText().toString());
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}
}
