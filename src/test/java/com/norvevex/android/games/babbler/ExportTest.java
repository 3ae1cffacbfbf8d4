/*
 * Exports a labelled two-second tone track through the track context menu and the format dialog,
 * then accepts the offer to share it. Each test checks the share intent the activity starts, then
 * the exported file. For WAV it checks the header fields and the sample data. For MP3 it checks
 * the first frame header against the bit rate preference and the overall size.
 */
package com.norvevex.android.games.babbler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	/**
	 * At Host.RATE this is 32000 samples of a 400 Hz tone with amplitude 8000.
	 */
	private static final int SECONDS = 2;
	private Host host;
	private String track;

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	private void start() throws Exception {
		File sd = Host.newStorage();
		track = Host.writeTrack(new File(sd, "Babbler"), "tk_000001.raw",
				Host.samples(SECONDS * Host.RATE, n -> Host.tone(n, 8000)), System.currentTimeMillis()).getPath();
		// The label is set before the app starts, so the share subject can read 'Robin'.
		TrackProps.setProp(track, TrackProps.LABEL_KEY, "Robin");
		host = new Host(sd);
		// The path is taken as the app lists it, so the export file names built from it match.
		track = host.tracks().get(0);
	}

	/** Exports through the context menu and the format dialog, then says Yes to sharing. */
	private Intent export(boolean mp3) {
		host.trackMenu(0, 3);
		// In the format dialog, radio button 1 (WAV) is checked first, and 2 chooses MP3.
		RadioGroup formats = (RadioGroup) shadowOf(Host.alert()).getView();
		assertTrue(((RadioButton) formats.findViewById(1)).isChecked());
		if (mp3)
			((RadioButton) formats.findViewById(2)).setChecked(true);
		host.answer(null, DialogInterface.BUTTON_POSITIVE);
		// Encoding runs in the background. The loop polls for up to 50 * 100 ms, about 5 s, until
		// the share question appears.
		for (int i = 0; i < 50 && !"Share Exported Track?".equals(shadowOf(Host.alert()).getTitle()); i++)
			host.run(100);
		host.answer(null, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(host.screen()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sound Track 'Robin' from Babbler", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	@Test
	public void exportWavAndShare() throws Exception {
		start();
		Intent send = export(false);
		assertEquals("audio/wav", send.getType());
		assertEquals(Uri.parse("file://" + track + ".wav"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		short[] samples = Host.read(track);
		int bytes = samples.length * 2;
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(track + ".wav").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header comes before the data. The RIFF size at offset 4 counts everything
		// after its first 8 bytes, which is 36 + data bytes.
		assertEquals(44 + bytes, wav.capacity());
		assertEquals(36 + bytes, wav.getInt(4));
		// The fields are the sample rate at offset 24, the channel count at 22 (one for mono), the
		// bits per sample at 34, and the data length at 40.
		assertEquals(16000, wav.getInt(24));
		assertEquals(1, wav.getShort(22));
		assertEquals(16, wav.getShort(34));
		assertEquals(bytes, wav.getInt(40));
		short[] exported = new short[samples.length];
		wav.position(44);
		wav.asShortBuffer().get(exported);
		// The WAV samples are read little-endian, and they equal the big-endian originals. The
		// export therefore swaps the byte order and keeps the values.
		assertArrayEquals(samples, exported);
	}

	@Test
	public void exportMp3WithSettingsAndShare() throws Exception {
		start();
		PreferenceManager.getDefaultSharedPreferences(host.screen()).edit()
				.putString("mp3BitRate", "64").putString("mp3EncodingQuality", "5").commit();
		Intent send = export(true);
		assertEquals("audio/mpeg3", send.getType());
		byte[] mp3 = Files.readAllBytes(new File(track + ".mp3").toPath());
		// This scans to the first frame sync, where a 0xff byte is followed by a byte whose top
		// three bits are set.
		int i = 0;
		while ((mp3[i] & 0xff) != 0xff || (mp3[i + 1] & 0xe0) != 0xe0)
			i++;
		// MPEG-2 (the version for 16 kHz), layer III; bit rate index 8 is 64 kbps, rate index 2 is 16 kHz.
		assertEquals(0x10, mp3[i + 1] & 0x18);
		assertEquals(0x02, mp3[i + 1] & 0x06);
		assertEquals(8, (mp3[i + 2] & 0xf0) >> 4);
		assertEquals(2, (mp3[i + 2] & 0x0c) >> 2);
		// 64000 bits per second for 2 s comes to 16000 bytes, and the file may differ from that by
		// under a fifth, which is 3200 bytes.
		int expected = SECONDS * 64000 / 8;
		assertTrue(mp3.length + " bytes", Math.abs(mp3.length - expected) < expected / 5);
	}
}
