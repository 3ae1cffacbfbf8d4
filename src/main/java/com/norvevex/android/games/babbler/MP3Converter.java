/*
 * Loads the native lame library once, when the class loads, and declares its conversion entry
 * point.
 */
package com.norvevex.android.games.babbler;

public class MP3Converter {
	static {
		System.loadLibrary("lame");
	}

	public static native void toMP3(String sourcePath, final String destPath, int inSampleRate, int inChannels,
			int outChannels, int bitRate, int quality);
}
