/*
 * Holds the string keys for the app's preference values and shows a settings screen built from the
 * settings_preferences XML resource.
 */
package com.norvevex.android.games.babbler;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class BabblerSettingsActivity extends PreferenceActivity {
	public static final String IN_USE_HARDWARE_AGC = "inUseHardwareAGC";
	public static final String IN_USE_SOFTWARE_AGC = "inUseSoftwareAGC";
	public static final String IN_MAX_VOLUME_SAMPLE = "inMaxVolumeSample";
	public static final String REC_CONSOLIDATE_MAX_SIZE = "recConsolidateMaxSize";
	public static final String REC_CONSOLIDATE_MAX_GAP = "recConsolidateMaxGap";
	public static final String REC_CONSOLIDATE_DELETE_ORIGINAL = "recConsolidateDeleteOriginal";
	public static final String REC_KEEP_SCREEN_ON = "recKeepScreenOn";
	public static final String REC_AUTO_CONSOLIDATE="recAutoConsolidate";
	public static final String REC_AUTO_START_CHANGE="recAutoStartChange";
	public static final String REC_KEEP_AUTO_INTERVAL="recKeepAutoRecordingInterval";
	public static final String MP3_ENCODING_QUALITY="mp3EncodingQuality";
	public static final String MP3_BIT_RATE="mp3BitRate";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The resource must be loaded after super.onCreate. Its preferences are stored in the
		// default shared preferences, so values saved on this screen can be read back elsewhere
		// under the keys defined in the XML.
		addPreferencesFromResource(R.xml.settings_preferences);
	}
}
