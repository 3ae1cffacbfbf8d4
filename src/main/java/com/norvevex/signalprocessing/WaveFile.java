/*
 * Turns raw PCM data into a WAV file by writing a 44 byte PCM header and then the audio bytes. The
 * file-level call opens both streams, and writeWithHeader builds the header from the raw length
 * and format. It then copies the data, reversing the bytes of each multi-byte sample. The try
 * variant turns an IOException into a false result.
 */
package com.norvevex.signalprocessing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WaveFile {

	public static void copyRawFileToWavFile(File inPcmRawFile,File outWaveFile,int samplingRate,int bytesPerSample,int channels) throws IOException {

		outWaveFile.createNewFile();
		
		InputStream sourceEntityStream = new BufferedInputStream(new FileInputStream(inPcmRawFile));
		OutputStream destinationEntityStream;
		try {
			// If the output cannot be opened, the already opened input is closed before the
			// exception is rethrown.
			destinationEntityStream = new BufferedOutputStream(new FileOutputStream(outWaveFile));
		} catch (IOException e) {
			sourceEntityStream.close();
			throw e;
		}
		
		try {
			// The raw file's length becomes the data chunk size, so it must be a whole number of
			// samples for the header to match.
			writeWithHeader(sourceEntityStream,destinationEntityStream,inPcmRawFile.length(),samplingRate,bytesPerSample,channels);
		} finally {
			sourceEntityStream.close();
			destinationEntityStream.close();
		}
	}

	/**
	 * Returns false on any IOException, including failure to create or open either file; other
	 * exceptions still propagate.
	 */
	public static boolean tryCopyRawFileToWavFile(File inPcmRawFile,File outWaveFile,int samplingRate,int bytesPerSample,int channels) {
		boolean copied = false;
		try {
			copyRawFileToWavFile(inPcmRawFile,outWaveFile,samplingRate,bytesPerSample,channels);
			copied = true;
		} catch (IOException ioe) {
		}
		return copied;
	}

	public static void writeWithHeader(InputStream sourceEntityStream,OutputStream destinationEntityStream,
			long entityLength,int samplingRate,int bytesPerSample,int channels) throws IOException {
		// RIFF chunk size: 44 byte header plus audio data, minus the 8 byte RIFF preamble
		long audioLength = (44 + entityLength)-8;
		// Bytes per second, e.g. 44100 Hz with 2 bytes and 2 channels gives 176400.
		long byteRate =  samplingRate*bytesPerSample*channels;

		// Multi-byte fields are little-endian and lengths keep only their low 32 bits; format code
		// 1 marks PCM, and block align is bytesPerSample times channels.
		byte[] header = new byte[] {
				'R','I','F','F',(byte) (audioLength & 0xff),(byte) ((audioLength >> 8) & 0xff),(byte) ((audioLength >> 16) & 0xff),(byte) ((audioLength >> 24) & 0xff),
				'W','A','V','E',
				'f','m','t',' ',
				16,0,0,0,
				1,0,
				(byte) channels,0,
				(byte) (samplingRate & 0xff),(byte) ((samplingRate >> 8) & 0xff),(byte) ((samplingRate >> 16) & 0xff),(byte) ((samplingRate >> 24) & 0xff),
				(byte) (byteRate & 0xff),(byte) ((byteRate >> 8) & 0xff),(byte) ((byteRate >> 16) & 0xff),(byte) ((byteRate >> 24) & 0xff),
				(byte) (bytesPerSample*channels),0,
				(byte) (bytesPerSample*8),0,
				'd','a','t','a',
				(byte) (entityLength & 0xff),(byte) ((entityLength >> 8) & 0xff),(byte) ((entityLength >> 16) & 0xff),(byte) ((entityLength >> 24) & 0xff)};

		destinationEntityStream.write(header);
		// Single-byte samples have no order to swap, so they are copied in 64 KiB blocks.
		if(bytesPerSample<2) {
			byte[] copyBuffer = new byte[65536];
			int sz;
			while((sz=sourceEntityStream.read(copyBuffer))>0) {
				destinationEntityStream.write(copyBuffer,0,sz);
			}
		} else {
			// write each sample with its bytes in reverse order
			byte[] sampleBuffer = new byte[bytesPerSample];
			int sz, more;
			// A short read is completed from the stream; only a partial last sample at its end is
			// left short, and then just the bytes read are written, as the header counts them.
			while((sz=sourceEntityStream.read(sampleBuffer))>0) {
				while(sz<bytesPerSample && (more=sourceEntityStream.read(sampleBuffer,sz,bytesPerSample-sz))>0)
					sz+=more;
				for(int j=sz-1;j>=0;j--) {
					destinationEntityStream.write(sampleBuffer, j, 1);
				}
			}
		}
	}
	
}
