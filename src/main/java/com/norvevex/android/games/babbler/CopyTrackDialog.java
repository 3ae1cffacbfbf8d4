/*
 * Builds a dialog for copying one track to a different sound bank. The choices are the
 * subdirectory names under the service's root path, plus the default-bank label when a named bank
 * is current. Whatever is current is taken out of the list. On Ok, the chosen name goes to the
 * activity's copyTrack, and the default label is turned into null there.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvevex.FileUtils;

import java.util.List;

public class CopyTrackDialog {
	public static void show(final BabblerActivity context, final String fileName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setTitle("Copy Track");
		alertbox.setIcon(R.drawable.bank);
		alertbox.setMessage("Copy sound track: '" + fileName + "' to the selected bank");
		final Spinner spinner = new Spinner(context);

		List<String> banks = FileUtils.getSubDirectoryNameList(SoundService.getInstance().getRootPath());
		String sel = SoundService.getInstance().getBankName();
		// A null or empty bank name means the default bank is current.
		if (sel == null || "".equals(sel)) {
			// Current is default - do nothing
		} else {
			// Offer default
			banks.add(context.getResources().getString(R.string.default_bank));
		}
		// Drop the current bank from the choices
		int i = 0;
		// The index does not move after a removal, so adjacent duplicates are also dropped. When
		// sel is null, equals never matches and nothing is removed.
		while (i < banks.size()) {
			if (banks.get(i).equals(sel)) {
				banks.remove(i);
			} else {
				++i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, banks);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		alertbox.setView(spinner);
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String selBank = (String) spinner.getSelectedItem();
				// When the list is empty the spinner has no selected item, so the user gets a
				// prompt instead of a copy.
				if (selBank == null) {
					Toast.makeText(context, "Please select bank", Toast.LENGTH_SHORT).show();
				} else {
					if (selBank.equals(context.getResources().getString(R.string.default_bank))) {
						selBank = null;
					}
					context.copyTrack(fileName, selBank);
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
