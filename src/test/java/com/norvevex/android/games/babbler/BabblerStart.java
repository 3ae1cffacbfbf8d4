package com.norvevex.android.games.babbler;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The start: Babbler as Android would run it, with Robolectric as the host. The microphone plays
 * the raw 16 kHz 16-bit big-endian file named by -Dbabbler.mic (else silence) for
 * -Dbabbler.seconds (default 5), then the screen is printed. Run it with
 * mvn test -Dtest=BabblerStart -Dbabbler.mic=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class BabblerStart {
	@Test
	public void start() throws Exception {
		String mic = System.getProperty("babbler.mic");
		if (mic != null && !mic.isEmpty()) {
			byte[] raw = Files.readAllBytes(new File(mic).toPath());
			Host.signal = n -> 2 * n + 1 < raw.length ? (short) ((raw[(int) (2 * n)] << 8) | (raw[(int) (2 * n + 1)] & 0xff)) : 0;
		}
		Host host = new Host();
		host.run(1000L * Integer.getInteger("babbler.seconds", 5));
		BabblerActivity screen = host.screen();
		System.out.println("Title:  " + screen.getTitle());
		System.out.println("Meter:  " + ((MeterView) screen.findViewById(R.id.meterView)).getStatusText());
		System.out.println("Input:  " + ((MeterView) screen.findViewById(R.id.meterView)).getInputTypeAsString());
		System.out.println("LCD 1:  " + ((LcdView) screen.findViewById(R.id.lcdSpace)).getText());
		System.out.println("LCD 2:  " + ((LcdView) screen.findViewById(R.id.lcdThroughput)).getText());
		TrackListAdapter tracks = (TrackListAdapter) ((GridView) screen.findViewById(R.id.trackView)).getAdapter();
		for (String track : tracks.getList())
			System.out.println("Track:  " + TrackProps.getTrackName(track) + "  " + new File(track).length() + " bytes");
		host.close();
	}
}
