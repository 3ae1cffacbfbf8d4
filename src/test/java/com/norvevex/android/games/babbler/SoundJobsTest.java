/*
 * Robolectric tests that drive Babbler's recording, playback, auto modes, input source, waveform
 * tiles, settings and service lifetime through the Host helper. Each test feeds a synthetic signal
 * and then reads back what was heard, written or displayed. Host.signal is a static function from
 * sample index to sample value shared by every test; the @After method puts it back to silence and
 * closes the host. Time is advanced with host.run, given in milliseconds, and host.until, which
 * also takes a condition whose success the tests assert. The last group checks single rules on
 * their own: slider geometry, a released player, pre-recording history, the noise floor and the
 * auto-start threshold.
 */
package com.norvevex.android.games.babbler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaRecorder.AudioSource;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.norvevex.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.LongToIntFunction;

@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {
	/**
	 * Sample n is n mod 30000, so each sample is one more than the last and wraps to 0 after
	 * 29999; assertRamp checks exactly this step, which proves no sample was dropped, repeated or
	 * reordered.
	 */
	private static final LongToIntFunction RAMP = n -> (int) (n % 30000);
	/**
	 * A tone from Host.tone with 8000 as its second argument, used wherever a test needs sound
	 * rather than silence.
	 */
	private static final LongToIntFunction TONE = n -> Host.tone(n, 8000);
	/**
	 * The host of the current test; tests that reopen storage close the previous one themselves
	 * before assigning a new one here.
	 */
	private Host host;

	@After
	public void close() {
		// The signal is static and outlives the test, so it is reset to silence here; otherwise
		// one test's tone or throwing function would feed the next.
		Host.signal = n -> 0;
		if (host != null)
			host.close();
	}

	/**
	 * Writes a setting before a Host is built so the app reads it at start; commit() is
	 * synchronous, Booleans are stored as booleans and every other value is cast to String, so any
	 * other type throws ClassCastException.
	 */
	private static void pref(String key, Object value) {
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(key, (String) value).commit();
	}

	private SoundService svc() {
		// May return null once the service has stopped, which the last lifetime test relies on.
		return SoundService.getInstance();
	}

	private ToggleButton button(int id) {
		return host.view(id);
	}

	private String meterText() {
		return ((MeterView) host.view(R.id.meterView)).getStatusText();
	}

	/**
	 * Each sample must equal the previous plus one, mod 30000; for example 29998, 29999, 0 passes
	 * while 5, 7 fails at the index of the 7. Arrays of length 0 or 1 pass.
	 */
	private static void assertRamp(short[] s) {
		for (int i = 1; i < s.length; i++)
			assertEquals("sample " + i, (s[i - 1] + 1) % 30000, s[i]);
	}

	/** Starts Babbler on a storage holding one 2 s ramp track. */
	private short[] startWithTrack() throws Exception {
		File sd = Host.newStorage();
		// Two seconds of ramp at Host.RATE samples per second.
		short[] samples = Host.samples(2 * Host.RATE, RAMP);
		// The file goes into the Babbler folder of the storage and is dated one minute earlier.
		Host.writeTrack(new File(sd, "Babbler"), "tk_000001.raw", samples, System.currentTimeMillis() - 60000);
		host = new Host(sd);
		return samples;
	}

	@Test
	public void meterShowsLevelAndStorage() throws Exception {
		host = new Host();
		host.run(1000);
		assertEquals("Listening...  Level: 0%", meterText());
		assertEquals("Microphone", ((MeterView) host.view(R.id.meterView)).getInputTypeAsString());
		assertEquals("9.77 mb / 15.63 mb", ((LcdView) host.view(R.id.lcdSpace)).getText());
		Host.signal = TONE;
		// Stripping every non-digit leaves only the level percentage, e.g. "Listening...  Level:
		// 37%" gives 37; the tone must lift it above 20 within 3 s.
		assertTrue(meterText(), host.until(() -> Integer.parseInt(meterText().replaceAll("\\D", "")) > 20, 3000));
	}

	@Test
	public void manualRecordingWritesTheFedSamples() throws Exception {
		// With this setting the record button keeps the screen on while recording and clears the
		// flag on stop.
		pref("recKeepScreenOn", true);
		host = new Host();
		Host.signal = RAMP;
		host.run(500);
		ToggleButton rec = button(R.id.btnRecord);
		rec.performClick();
		// Taken right after the click, so the file length below can be compared with wall-clock
		// recording time.
		long start = System.currentTimeMillis();
		assertTrue(rec.getKeepScreenOn());
		host.run(2000);
		// The status shows minutes:seconds:milliseconds, which is 0:01 or 0:02 after about two
		// seconds, followed by the size in kb.
		assertTrue(meterText(), meterText().matches("Recording 0:0[12]:\\d{3}   [\\d.]+ kb"));
		String throughput = ((LcdView) host.view(R.id.lcdThroughput)).getText();
		assertTrue(throughput, throughput.matches("\\d\\d\\.\\d\\d kbs"));
		// The first five characters are the number, e.g. "31.25" from "31.25 kbs"; 25 to 45
		// brackets a rate near the 32 bytes per millisecond checked on the file below.
		double kb = Double.parseDouble(throughput.substring(0, 5));
		assertTrue(throughput, kb > 25 && kb < 45);
		rec.performClick();
		long ms = System.currentTimeMillis() - start;
		assertFalse(rec.getKeepScreenOn());
		host.run(300);
		assertEquals(1, host.tracks().size());
		assertTrue(host.screen().getTitle().toString().startsWith("Babbler - 'Default' 1 track /"));
		File track = new File(host.tracks().get(0));
		assertTrue(track.getName().matches("tk_\\d+\\.raw"));
		// About 32 bytes per millisecond of recording, with 8000 bytes of slack; e.g. 2300 ms
		// should give close to 73600 bytes.
		assertTrue(track.length() + " bytes in " + ms + " ms", Math.abs(track.length() - ms * 32) < 8000);
		// The file must be one unbroken ramp, so every fed sample was captured and saved in order.
		assertRamp(Host.read(track.getPath()));
		// Once recording stops, the throughput display goes back to the version text shown at
		// launch.
		assertEquals(" ver 2.2", ((LcdView) host.view(R.id.lcdThroughput)).getText());
	}

	@Test
	public void recordingStoppedJustBeforeLeavingIsListedOnReturn() throws Exception {
		host = new Host();
		button(R.id.btnRecord).performClick();
		host.run(1000);
		button(R.id.btnRecord).performClick();
		// The activity is paused immediately after recording stops, before the track can show up
		// in the list.
		host.activity.pause();
		host.run(300);
		host.activity.resume();
		// The list is polled for up to 3 s after resuming instead of being checked once, since the
		// track may only appear later.
		assertTrue(host.until(() -> host.tracks().size() == 1, 3000));
		assertTrue(host.screen().getTitle().toString().startsWith("Babbler - 'Default' 1 track /"));
	}

	@Test
	public void aFailedMicrophoneRecordsNoEmptyTrack() throws Exception {
		host = new Host();
		// Every sample request throws, so capture fails; recording must then report 0 ms and leave
		// no empty file behind.
		Host.signal = n -> {
			throw new IllegalStateException("no microphone");
		};
		host.run(500);
		button(R.id.btnRecord).performClick();
		host.run(500);
		assertEquals(0, svc().getRecordingTimeMs());
		button(R.id.btnRecord).performClick();
		host.run(300);
		assertEquals(0, host.tracks().size());
	}

	@Test
	public void autoRecordStartsOnSoundAndEndsOnQuiet() throws Exception {
		// A short keep interval, so that quiet ends the auto recording soon after the tone stops.
		pref("recKeepAutoRecordingInterval", "1");
		host = new Host();
		host.run(1500);
		button(R.id.btnAutoRecord).performClick();
		// While auto-record is on, the manual record button is disabled; it still shows checked
		// while an auto recording runs.
		assertFalse(button(R.id.btnRecord).isEnabled());
		Host.signal = TONE;
		assertTrue(host.until(() -> svc().getRecordingTimeMs() > 0, 2000));
		host.run(1000);
		assertTrue(button(R.id.btnRecord).isChecked());
		Host.signal = n -> 0;
		// Silence must end the auto recording and write its track within 6 s.
		assertTrue(host.until(() -> host.tracks().size() == 1, 6000));
		// The track's properties mark it as auto-recorded.
		assertEquals(TrackProps.TYPE_AUTORECORDED, TrackProps.getProps(host.tracks().get(0)).get(TrackProps.TYPE_KEY));
		assertFalse(button(R.id.btnRecord).isEnabled());
	}

	@Test
	public void autoConsolidateMergesTwoCloseRecordings() throws Exception {
		pref("recAutoConsolidate", true);
		host = new Host();
		Host.signal = TONE;
		host.run(300);
		// Two 1 s recordings half a second apart, close enough for auto-consolidation to merge
		// them into one track.
		for (int i = 0; i < 2; i++) {
			button(R.id.btnRecord).performClick();
			host.run(1000);
			button(R.id.btnRecord).performClick();
			host.run(500);
		}
		assertTrue(host.until(() -> host.tracks().size() == 1 && TrackProps.isTrackConsolidated(host.tracks().get(0)), 3000));
		// At about 32000 bytes per second each part is near 32000 bytes, so a file over 60000
		// bytes holds both recordings.
		assertTrue(new File(host.tracks().get(0)).length() > 2 * 30000);
	}

	@Test
	public void playbackPlaysStopsResumesAndSeeks() throws Exception {
		short[] file = startWithTrack();
		TransportView transport = host.view(R.id.transportView);
		// Tap item 0, the only track.
		host.tap(0);
		host.run(700);
		assertEquals("tk_000001.raw", transport.getTrackName());
		int p1 = transport.getHeadPosition();
		host.run(300);
		assertTrue(p1 > 0 && transport.getHeadPosition() > p1);
		// The file's first 4000 samples must appear somewhere in what was heard, so playback
		// starts at the beginning and leaves the samples unchanged.
		assertTrue(Host.indexOf(Host.heard(), Arrays.copyOf(file, 4000)) >= 0);

		ToggleButton playStop = host.view(R.id.transport_btnPlayStop);
		playStop.performClick();
		host.run(300);
		// A stopped player reports a total size of 0.
		assertEquals(0, svc().getPlaybackTotalSize());
		int heard = Host.heard().length;
		host.run(400);
		// Only samples heard after the stop are compared, and all must be zero.
		short[] after = Arrays.copyOfRange(Host.heard(), heard, Host.heard().length);
		assertArrayEquals(new short[after.length], after);
		playStop.performClick();
		host.run(300);
		// Playing again resumes instead of restarting, so the head stays past p1.
		assertTrue(transport.getHeadPosition() > p1);

		View slider = host.view(R.id.transport_sliderView);
		assertTrue(slider.getWidth() > 0);
		// Ten pixels of left padding and 26 in total are taken off, so x is the middle of the
		// slider's travel, a seek to half way.
		float x = 10 + 0.5f * (slider.getWidth() - 26);
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		// Clears what was heard, so the search below sees only audio played after the seek.
		Host.clearHeard();
		host.run(500);
		// Half way into the two-second file is expected at sample 16000.
		assertTrue(Host.indexOf(Host.heard(), Arrays.copyOfRange(file, 16000, 18000)) >= 0);
		// Half a second of play after the seek adds about 8000, so the head should be near 24000,
		// within 4000.
		assertTrue(Math.abs(transport.getHeadPosition() - 16000 - 8000) < 4000);
	}

	@Test
	public void autoPlayPlaysATrackWhenQuiet() throws Exception {
		short[] file = startWithTrack();
		button(R.id.btnAutoPlay).performClick();
		assertTrue(svc().getAutoPlay());
		// With auto-play on and the input quiet, the only track must start within 4 s.
		assertTrue(host.until(() -> "tk_000001.raw".equals(((TransportView) host.view(R.id.transportView)).getTrackName()), 4000));
		host.run(300);
		assertTrue(Host.indexOf(Host.heard(), Arrays.copyOf(file, 2000)) >= 0);
	}

	@Test
	public void autoPlayOutlivesAMissingBankFolder() throws Exception {
		// Deletes the bank folder itself, then runs auto-play and a pause/resume cycle over the
		// missing folder; the list is empty, and a track written to the same path later must start
		// playing within 4 s.
		host = new Host();
		File bank = new File(host.path());
		assertTrue(FileUtils.deleteDirWithAllContents(bank));
		button(R.id.btnAutoPlay).performClick();
		host.run(2000);
		host.activity.pause();
		host.activity.resume();
		host.run(300);
		assertEquals(0, host.tracks().size());
		Host.writeTrack(bank, "tk_000001.raw", Host.samples(Host.RATE, RAMP), System.currentTimeMillis());
		assertTrue(host.until(() -> svc().getPlaybackTotalSize() > 0, 4000));
	}

	@Test
	public void insanityPlaysThroughTheHalfFilter() throws Exception {
		short[] file = startWithTrack();
		button(R.id.btnInsanity).performClick();
		assertTrue(svc().getInsanity());
		host.tap(0);
		host.run(800);
		// Builds the expected first block of filtered output: each entry is the truncated mean of
		// a file sample and the entry mirrored from the other end of the block. Entries past i are
		// still zero when read, so the first half is file[i]/2; for the last index N−1 the result
		// is (file[0]/2 + file[N−1])/2.
		short[] filtered = new short[SoundOut.AUDIO_BUFFER_SAMPLESIZE];
		for (int i = 0; i < filtered.length; i++)
			filtered[i] = (short) ((filtered[filtered.length - i - 1] + file[i]) / 2);
		assertTrue(Host.indexOf(Host.heard(), filtered) >= 0);
		// The unfiltered samples must not be heard anywhere, so all playback passes through the
		// filter.
		assertEquals(-1, Host.indexOf(Host.heard(), Arrays.copyOf(file, 2000)));
	}

	@Test
	public void meterTapCyclesTheInputSource() throws Exception {
		File sd = Host.newStorage();
		host = new Host(sd);
		MeterView meter = host.view(R.id.meterView);
		assertTrue(meter.getIsTelephone());
		assertEquals(AudioSource.MIC, Host.lastSource());
		// Each meter tap moves to the next source in this order and wraps back to MIC, so five
		// taps end on VOICE_DOWNLINK; i % 4 picks the expected entry.
		int[] sources = {AudioSource.VOICE_DOWNLINK, AudioSource.VOICE_UPLINK, AudioSource.VOICE_CALL, AudioSource.MIC};
		String[] names = {"Call Speaker", "Call Microphone", "Call", "Microphone"};
		for (int i = 0; i < 5; i++) {
			meter.performClick();
			host.run(100);
			assertEquals(names[i % 4], meter.getInputTypeAsString());
			assertEquals(sources[i % 4], svc().getAudioSource());
			assertEquals(sources[i % 4], Host.lastSource());
		}
		host.close();

		// Reopening the same storage restores the last chosen source, Call Speaker.
		host = new Host(sd);
		meter = host.view(R.id.meterView);
		assertEquals("Call Speaker", meter.getInputTypeAsString());
		assertEquals(AudioSource.VOICE_DOWNLINK, Host.lastSource());
		button(R.id.btnRecord).performClick();
		host.run(200);
		// While recording, a tap on the meter must leave the source unchanged.
		meter.performClick();
		host.run(100);
		assertEquals("Call Speaker", meter.getInputTypeAsString());
		assertEquals(AudioSource.VOICE_DOWNLINK, svc().getAudioSource());
	}

	@Test
	public void trackTileBuildsItsWaveform() throws Exception {
		File sd = Host.newStorage();
		// 15000 samples: silence for the first 7500, then a tone from Host.tone with 20000 as its
		// second argument.
		String track = Host.writeTrack(new File(sd, "Babbler"), "tk_000042.raw", Host.samples(15000, n -> n < 7500 ? 0 : Host.tone(n, 20000)),
				System.currentTimeMillis()).getPath();
		host = new Host(sd);
		GridView grid = host.view(R.id.trackView);
		TrackFileView tile = (TrackFileView) grid.getAdapter().getView(0, null, grid);
		// Measuring, laying out and drawing at 150×48 gives the tile its size, and the waveform
		// bitmap is built at that size.
		tile.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		tile.layout(0, 0, 150, 48);
		tile.draw(new Canvas(Bitmap.createBitmap(150, 48, Bitmap.Config.ARGB_8888)));
		assertTrue(host.until(() -> tile.getBitmap() != null, 3000));
		assertEquals(150, tile.getBitmap().getWidth());
		assertEquals(48, tile.getBitmap().getHeight());
		byte[] peaks = Files.readAllBytes(new File(track + ".peak").toPath());
		// The .peak file next to the track holds 150 bytes, matching the tile's width.
		assertEquals(150, peaks.length);
		// The first entry falls in the silent half, so it is 0.
		assertEquals(0, peaks[0]);
		// The expected value works out to 255·2/π ≈ 162, within 20; 2/π is the mean of |sin| over
		// one period.
		assertEquals(255 * 2 * 20000 / Math.PI / 20000, peaks[149] & 0xff, 20);
	}

	@Test
	public void settingsHoldAllKeysAndHardwareAgcRebuildsTheInput() throws Exception {
		host = new Host();
		// Choosing Settings from the options menu starts the settings activity, whose intent is
		// read back and used to build that activity.
		host.select(host.optionsMenu().findItem(R.id.mnuSettings));
		Intent intent = shadowOf(host.screen()).getNextStartedActivity();
		BabblerSettingsActivity settings = Robolectric.buildActivity(BabblerSettingsActivity.class, intent).setup().get();
		for (String key : new String[] {BabblerSettingsActivity.IN_USE_HARDWARE_AGC, BabblerSettingsActivity.IN_USE_SOFTWARE_AGC,
				BabblerSettingsActivity.REC_CONSOLIDATE_DELETE_ORIGINAL, BabblerSettingsActivity.REC_KEEP_SCREEN_ON,
				BabblerSettingsActivity.REC_AUTO_CONSOLIDATE})
			assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
		for (String key : new String[] {BabblerSettingsActivity.IN_MAX_VOLUME_SAMPLE, BabblerSettingsActivity.REC_CONSOLIDATE_MAX_SIZE,
				BabblerSettingsActivity.REC_CONSOLIDATE_MAX_GAP, BabblerSettingsActivity.REC_AUTO_START_CHANGE,
				BabblerSettingsActivity.REC_KEEP_AUTO_INTERVAL})
			assertTrue(key, settings.findPreference(key) instanceof EditTextPreference);
		// The stored defaults for MP3 bit rate and encoding quality are "32" and "2".
		assertEquals("32", ((ListPreference) settings.findPreference(BabblerSettingsActivity.MP3_BIT_RATE)).getValue());
		assertEquals("2", ((ListPreference) settings.findPreference(BabblerSettingsActivity.MP3_ENCODING_QUALITY)).getValue());

		((CheckBoxPreference) settings.findPreference(BabblerSettingsActivity.IN_USE_HARDWARE_AGC)).setChecked(false);
		// Turning hardware AGC off must rebuild the input so that the last source opened becomes
		// VOICE_RECOGNITION.
		assertTrue(host.until(() -> Host.lastSource() == AudioSource.VOICE_RECOGNITION, 3000));
	}

	@Test
	public void leavingKeepsTheServiceOnlyWhenBusy() throws Exception {
		host = new Host();
		button(R.id.btnRecord).performClick();
		// Leaving while recording keeps the service running in the foreground, with a ticker that
		// names what it is doing.
		host.leave();
		assertNotNull(svc());
		assertEquals("Babbler is recording", shadowOf(svc()).getLastForegroundNotification().tickerText.toString());
		host.close();

		host = new Host();
		button(R.id.btnAutoRecord).performClick();
		button(R.id.btnAutoPlay).performClick();
		host.leave();
		// With two modes on, the ticker names both of them.
		assertEquals("Babbler is auto recording and playing",
				shadowOf(svc()).getLastForegroundNotification().tickerText.toString());
		host.close();

		host = new Host();
		host.leave();
		// With nothing running, leaving stops the service, so both the instance and host.service
		// are null.
		assertNull(svc());
		assertNull(host.service);
	}

	// The rules the jobs rest on

	@Test
	public void sliderThumbStandsAtTheHeadOfALongTrack() {
		TransportSliderView slider = new TransportSliderView(RuntimeEnvironment.getApplication());
		slider.layout(0, 0, 1016, 40);
		// A 300 s track with its head at 150 s puts the thumb half way along.
		slider.setTotalCount(300 * Host.RATE);
		slider.setHeadPosition(150 * Host.RATE);
		float[] thumb = new float[1];
		// Records where the thumb bitmap is drawn and keeps its centre; each call overwrites the
		// last, so the final drawBitmap call wins.
		slider.draw(new Canvas(Bitmap.createBitmap(1016, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				thumb[0] = left + bitmap.getWidth() / 2f;
			}
		});
		// Left padding plus half of the usable width, which is the total less both paddings and
		// the extra right padding, within one pixel.
		assertEquals(slider.m_ThumbPadding + (1016 - 2 * slider.m_ThumbPadding - slider.m_ExtraRightThumbPadding) / 2, thumb[0], 1);
	}

	@Test
	public void aReleasedPlayerIgnoresPlayAndSeek() throws Exception {
		// 1600 zero samples dated 0.
		File track = Host.writeTrack(Host.newStorage(), "tk_000001.raw", new short[1600], 0);
		SoundOut out = new SoundOut();
		// Released before first use; the following play and seek must have no effect.
		out.release();
		out.startPlaying(track.getPath());
		out.seekTo(0.5f);
		assertFalse(out.isPlaying());
		assertEquals(SoundOut.RELEASED, out.getStatus());
	}

	@Test
	public void preRecordingReachesBackNoFurtherThanTheHistory() throws Exception {
		Host.microphone();
		Host.signal = RAMP;
		String dir = Host.newStorage() + "/";
		SoundIn in = new SoundIn(dir, AudioSource.MIC, true);
		// One second of capture builds up the history before saving starts.
		Thread.sleep(1000);
		// Asks for 2000 ms of pre-recording when only about 1 s has been captured, so the file
		// must begin at the very first sample, which is 0 on the ramp.
		in.startSaving(2000);
		Thread.sleep(300);
		short[] s = Host.read(in.stopSaving());
		assertEquals(0, s[0]);
		assertRamp(s);
		// With the service's auto pre-recording interval, the file must exceed 5600 samples by a
		// whole number of SoundIn short buffers and must still be an unbroken ramp.
		in.startSaving(SoundService.AUTO_PRE_RECORDING_INTERVAL_MS);
		Thread.sleep(300);
		s = Host.read(in.stopSaving());
		in.release();
		assertRamp(s);
		assertTrue(s.length > 5600);
		assertEquals(0, (s.length - 5600) % SoundIn.AUDIO_SHORT_BUFFER_SAMPLESIZE);
	}

	@Test
	public void noiseFloorRisesToItsCapAndDropsAtOnce() throws Exception {
		host = new Host();
		Host.signal = TONE;
		// Under the tone the noise level climbs to 15 and then holds there.
		assertTrue(host.until(() -> svc().getNoiseLevel() == 15, 4000));
		host.run(500);
		assertEquals(15, svc().getNoiseLevel());
		Host.signal = n -> 0;
		// After the tone stops, the noise level must fall below 3 within 1.5 s.
		assertTrue(host.until(() -> svc().getNoiseLevel() < 3, 1500));
	}

	@Test
	public void autoStartChangeBelowOneCountsAsOne() throws Exception {
		// A value of -50 must act as the lowest threshold: silence starts no recording, but the
		// tone starts one within 2 s.
		pref("recAutoStartChange", "-50");
		host = new Host();
		button(R.id.btnAutoRecord).performClick();
		host.run(1500);
		assertEquals(0, svc().getRecordingTimeMs());
		Host.signal = TONE;
		assertTrue(host.until(() -> svc().getRecordingTimeMs() > 0, 2000));
	}
}
