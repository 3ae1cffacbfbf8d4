/*
 * Offers to share an exported track through the system chooser. On Yes, the track's label is
 * looked up from its properties and becomes part of the subject. The MIME type is picked from the
 * file extension, and the file is attached as a file URI.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class EmailTrackDialog {
	public static final String WAV_EXTENSION = ".wav";
	public static final String MP3_EXTENSION = ".mp3";

	public static void show(final BabblerActivity context, final String fileName) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setIcon(R.drawable.bank);
		alertbox.setTitle("Share Exported Track?");
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// The properties key is the file name with every occurrence of either extension
				// removed; for example /x/a.wav becomes /x/a.
				String label = (String) TrackProps.getProps(fileName.replace(WAV_EXTENSION, "").replace(MP3_EXTENSION, "")).get(
						"LABEL");
				if (label != null) {
					label = "'" + label + "'";
				} else {
					label = "";
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// Anything that does not end in .wav is sent as MP3.
				if (fileName.endsWith(WAV_EXTENSION)) {
					sendIntent.setType("audio/wav");
				} else {
					sendIntent.setType("audio/mpeg3");
				}
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sound Track " + label + " from Babbler");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy the sound file!");

				context.startActivity(Intent.createChooser(sendIntent, "Share Babbler Track"));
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
