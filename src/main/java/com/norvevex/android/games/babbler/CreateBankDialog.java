/*
 * Asks for a new sound bank's name in a single text field. On Ok the trimmed name goes to the
 * activity's bankCreated, and Cancel does nothing.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public class CreateBankDialog {
	public static void show(final BabblerActivity context) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setTitle("Create Sound Bank");
		alertbox.setIcon(R.drawable.bankcreate);
		alertbox.setMessage("Name of the new sound bank");
		final EditText input = new EditText(context);
		alertbox.setView(input);
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Trimming makes a blank or spaces-only name count as empty. Such a name only
				// shows a toast, and the dialog still closes without creating a bank.
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(context, "Please enter bank name", Toast.LENGTH_SHORT).show();
				} else {
					context.bankCreated(name);
				}
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}
}
