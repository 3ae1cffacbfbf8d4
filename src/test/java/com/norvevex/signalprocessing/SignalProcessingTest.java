/*
 * Unit tests for WaveFile.tryCopyRawFileToWavFile, which copies raw samples into a WAV file and
 * checks every header field, and for AmplitudeModulationTransform.samplesToPeriods, whose output
 * has its largest entry at a sine's period. Bad argument sizes to samplesToPeriods are rejected
 * with EJFX.
 */
package com.norvevex.signalprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvevex.EJFX;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class SignalProcessingTest {
	// WaveFile

	@Test
	public void rawBecomesWavWithHeaderAndLittleEndianSamples() throws Exception {
		File raw = File.createTempFile("track", ".raw");
		File wav = File.createTempFile("track", ".wav");
		// Two 16-bit samples; in the WAV output the two bytes of each sample must come out
		// swapped.
		Files.write(raw.toPath(), new byte[] {0x01, 0x02, (byte) 0xff, (byte) 0xfe});
		assertTrue(WaveFile.tryCopyRawFileToWavFile(raw, wav, 16000, 2, 1));
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header plus 4 data bytes; the RIFF size, 40, is the file length minus 8.
		assertEquals(48, b.capacity());
		assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
		assertEquals(40, b.getInt(4));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
		assertEquals(16, b.getInt(16));
		assertEquals(1, b.getShort(20));
		assertEquals(1, b.getShort(22));
		assertEquals(16000, b.getInt(24));
		// The byte rate 32000 is the 16000 sample rate times a block align of 2.
		assertEquals(32000, b.getInt(28));
		assertEquals(2, b.getShort(32));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
		assertEquals(4, b.getInt(40));
		assertArrayEquals(new byte[] {0x02, 0x01, (byte) 0xfe, (byte) 0xff}, Arrays.copyOfRange(b.array(), 44, 48));
	}

	@Test
	public void tryCopyOfMissingFileIsFalse() throws Exception {
		File wav = File.createTempFile("track", ".wav");
		// A missing source file makes the copy return false rather than throw.
		assertFalse(WaveFile.tryCopyRawFileToWavFile(new File(wav.getParent(), "missing.raw"), wav, 16000, 2, 1));
	}

	// AmplitudeModulationTransform

	private static int[] periodsOfSine(int period, int amplitude, int length) {
		int[] samples = new int[length];
		for (int i = 0; i < length; i++)
			samples[i] = (int) (amplitude * Math.sin(2 * Math.PI * i / period));
		int[] periods = new int[length];
		AmplitudeModulationTransform.samplesToPeriods(samples, periods);
		return periods;
	}

	private static int largestBin(int[] periods) {
		// Returns the first index holding the maximum, so ties keep the lower index.
		int best = 0;
		for (int i = 1; i < periods.length; i++)
			if (periods[i] > periods[best])
				best = i;
		return best;
	}

	@Test
	public void periodsOfSinesPeakAtTheirPeriod() {
		// A period-20 sine over 400 samples peaks at bin 20 with 3600; once that bin is cleared,
		// the next largest entry is 200.
		int[] periods = periodsOfSine(20, 100, 400);
		assertEquals(20, largestBin(periods));
		assertEquals(3600, periods[20]);
		periods[20] = 0;
		assertEquals(200, periods[largestBin(periods)]);
		assertEquals(37, largestBin(periodsOfSine(37, 10000, 400)));
	}

	@Test
	public void periodsRejectBadArguments() {
		// Two samples are too few, and arrays of unequal size are refused; both cases throw EJFX
		// with the matching message.
		try {
			AmplitudeModulationTransform.samplesToPeriods(new int[2], new int[2]);
			fail();
		} catch (EJFX e) {
			assertTrue(e.getMessage().contains("more samples"));
		}
		try {
			AmplitudeModulationTransform.samplesToPeriods(new int[5], new int[4]);
			fail();
		} catch (EJFX e) {
			assertTrue(e.getMessage().contains("same size"));
		}
	}
}
