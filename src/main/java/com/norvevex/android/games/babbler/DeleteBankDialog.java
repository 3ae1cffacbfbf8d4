/*
 * Asks twice before deleting a sound bank. The first Yes only opens a second, sterner warning, and
 * deleteBank runs only on that warning's Yes. Every No button just dismisses its dialog.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteBankDialog {
	public static void show(final BabblerActivity context, final String bankName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setIcon(R.drawable.bankdelete);
		alertbox.setTitle("Confirm Sound Bank Delete");
		alertbox.setMessage(bankName);

		// set a positive/yes button and create a listener
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// This second builder is separate from the outer one. Declining here cancels the
				// delete even though the first question was answered Yes.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setIcon(R.drawable.bankdelete);
				alertbox.setTitle("WARNING!!!");
				alertbox.setMessage("This is irrevocable action, all sound tracks will be permanently deleted. Proceed?");
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						context.deleteBank(bankName);
					}
				});
				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alertbox.show();
			}
		});

		// set a negative/no button and create a listener
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}
}
