/*
 * Formats millisecond counts as minutes:seconds, optionally with milliseconds; for example 125432
 * gives 2:05:432, or 2:05 without milliseconds.
 */
package com.norvevex;

public class TimeUtils {
	public static String msToShortTimeCode(long time) {
		long ms = time % 1000;
		long min = time / 60000;
		long sec = (time / 1000) - (60 * min);

		return String.format("%d:%02d:%03d", min, sec, ms);
	}

	public static String msToShortTimeCodeWithoutMs(long time) {
		long min = time / 60000;
		long sec = (time / 1000) - (60 * min);

		return String.format("%d:%02d", min, sec);
	}
}
