/*
 * Builds and shows the dialog that merges a bank's tracks. The delete-or-keep choice starts from a
 * boolean preference and the two sliders start from integer settings read through the activity.
 * Each slider has its own label, which shows the value and follows it as the slider moves. The
 * dialog's fields are read only when Ok is pressed, and they are handed to the activity's
 * consolidateTracks. Cancel does nothing.
 */
package com.norvevex.android.games.babbler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Starts from the auto-consolidation settings; Ok consolidates every track of the bank.
 */
public class ConsolidateTracksDialog {
	public static void show(final BabblerActivity context) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

		alertbox.setTitle("Consolidate Tracks");
		alertbox.setIcon(R.drawable.consolidatetracks);
		View view = View.inflate(context, R.layout.consolidate_dialog, null);
		final RadioButton rbtDelete = (RadioButton) view.findViewById(R.id.rbtDelete);
		RadioButton rbtKeep = (RadioButton) view.findViewById(R.id.rbtKeep);
		final SeekBar barGap = (SeekBar) view.findViewById(R.id.barMaxTimeGap);
		final SeekBar barSize = (SeekBar) view.findViewById(R.id.barMaxSize);

		// If no preference is stored, deleting the originals is the default. The two radio buttons
		// are set as opposites so that exactly one of them starts checked.
		boolean deleteOld = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("recConsolidateDeleteOriginal", true);
		rbtDelete.setChecked(deleteOld);
		rbtKeep.setChecked(!deleteOld);
		bind(barGap, (TextView) view.findViewById(R.id.tvMaxTimeGap), "Maximum time gap: %d s",
				context.getIntPref("recConsolidateMaxGap", 5));
		bind(barSize, (TextView) view.findViewById(R.id.tvMaxSize), "Maximum size: %d MB",
				context.getIntPref("recConsolidateMaxSize", 10));
		alertbox.setView(view);
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Slider units are turned into the units that consolidateTracks takes. For
				// example, a gap of 7 becomes 7000 ms, and a size of 10 becomes 10 * 1024 * 1024 =
				// 10485760 bytes.
				context.consolidateTracks(rbtDelete.isChecked(), barGap.getProgress() * 1000,
						barSize.getProgress() * 1024 * 1024, false);
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}

	/**
	 * The listener is set before the progress so that later moves update the label. The label is
	 * then written once directly, because setProgress fires no change event when the value is
	 * already the current one (for example 0). The label reads getProgress rather than value so it
	 * shows the figure after the bar has clamped it to its maximum.
	 */
	private static void bind(SeekBar bar, final TextView text, final String format, int value) {
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				text.setText(String.format(format, progress));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bar.setProgress(value);
		text.setText(String.format(format, bar.getProgress()));
	}
}
