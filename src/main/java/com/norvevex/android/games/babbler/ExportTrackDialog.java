/*
 * Shows a dialog with two radio buttons for choosing WAV or MP3 export of a track, with WAV
 * preselected. On Ok, the chosen format constant goes to the activity's exportTrack. Cancel does
 * nothing.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ExportTrackDialog {
	public static void show(final BabblerActivity context, final String fileName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setTitle("Export Track");
		alertbox.setIcon(R.drawable.bank);
		alertbox.setMessage("Export sound track: '" + fileName + "' as");
		final RadioGroup rg = new RadioGroup(context);
		// Both buttons belong to one RadioGroup, which keeps exactly one of them checked.
		rg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rg.setOrientation(RadioGroup.VERTICAL);
		final RadioButton rbtWAV = new RadioButton(context);
		rbtWAV.setText("WAVe");
		rbtWAV.setChecked(true);
		// The IDs follow the formats; the choice below reads isChecked.
		rbtWAV.setId(TrackUtils.TRACK_FORMAT_WAV);
		final RadioButton rbtMP3 = new RadioButton(context);
		rbtMP3.setText("MP3");
		rbtMP3.setId(TrackUtils.TRACK_FORMAT_MP3);
		rg.addView(rbtWAV);
		rg.addView(rbtMP3);
		alertbox.setView(rg);
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				int format = rbtWAV.isChecked() ? TrackUtils.TRACK_FORMAT_WAV : TrackUtils.TRACK_FORMAT_MP3;
				context.exportTrack(fileName, format);
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();

	}
}
