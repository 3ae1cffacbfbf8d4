package com.norvevex.android.games.babbler;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
			short[] samples = Host.read(mic);
			// Sample n of the file, then silence once the file runs out.
			Host.signal = n -> n < samples.length ? samples[(int) n] : 0;
		}
		Host host = new Host();
		// Seconds to milliseconds. Host.run keeps pace with real time, so this really takes that
		// long.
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
		// Stops the activity and the service so nothing keeps running after the printout.
		host.close();
	}
}
