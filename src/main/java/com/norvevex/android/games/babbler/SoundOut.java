/*
 * Plays headerless 16-bit mono 16 kHz tracks, as written by SoundIn, through a streaming
 * AudioTrack fed by OutThread. The thread runs from construction until release; it writes file
 * samples while a stream is open and silence otherwise, so the track keeps playing. startPlaying
 * opens the file under m_InStreamSync and sets m_Fresh so the thread restarts its frame count.
 * Positions are derived from the player's head position minus the offset taken at start, plus the
 * start frame, and stopPlaying stores that position as a fraction for resumePlaying.
 */
package com.norvevex.android.games.babbler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundOut
{
	public final static int	AUDIO_BUFFER_SAMPLESIZE = 4096;
	/**
	 * 4096 samples take 8192 bytes, which is 256 ms at 16 kHz.
	 */
	public final static int	AUDIO_BUFFER_BYTESIZE = AUDIO_BUFFER_SAMPLESIZE * SoundIn.AUDIO_BYTES_PER_SAMPLE;

	public final static String	LOG_TAG = "Babbler.SoundOut";

	public final static int	UNINITIALIZED = 0;
	public final static int	OPERATIONAL = 1;
	public final static int	RELEASED = 2;
	public final static int	FAILURE = -1;

	private final short[]	m_Buff = new short[AUDIO_BUFFER_SAMPLESIZE];
	/**
	 * Left all zero; written whenever there is nothing to play.
	 */
	private final short[]	m_SilentBuff = new short[AUDIO_BUFFER_SAMPLESIZE];

	private AudioTrack	m_Player;
	private int	m_Status = UNINITIALIZED;
	private OutThread	m_Thread = null;
	private boolean	m_SimpleInsanity;
	private String	m_FileName;
	/**
	 * Fraction from 0 to 1 of the track reached at the last stop; resumePlaying restarts from it.
	 */
	private float	m_LastKnownPosition;
	private volatile DataInputStream	m_InStream;
	private Object	m_InStreamSync = new Object();
	/**
	 * Length of the track in samples; 0 means no track is open.
	 */
	private int	m_TotalSize;
	private int	m_StartFrame;
	/**
	 * Head position at the moment playback started, subtracted so positions count from the current
	 * track.
	 */
	private long	m_HeadPositionOffset;
	
	public SoundOut()
	{
		try
		{
			// create player
			m_Player = new AudioTrack(AudioManager.STREAM_MUSIC, SoundIn.AUDIO_SAMPLE_FREQ,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					AUDIO_BUFFER_BYTESIZE, AudioTrack.MODE_STREAM);

			m_Player.setPlaybackRate(SoundIn.AUDIO_SAMPLE_FREQ);
			m_Player.setPlaybackHeadPosition(0);
			
			Log.i(LOG_TAG, "AudioTrack .ctor worked OK");

			// create player thread
			m_Thread = new OutThread();
			m_Thread.start();

			m_Status = OPERATIONAL;
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "SoundOut.ctor() failed", ex);
			try { release(); } catch (Throwable th) {}
			m_Status = FAILURE;
		}
	}
	
	public int getStatus()
	{
		return m_Status;
	}
	
	public String getFileName()
	{
		return m_FileName;
	}

	public boolean getSimpleInsanity()
	{
		return m_SimpleInsanity;
	}
	
	public void setSimpleInsanity(boolean value)
	{
		m_SimpleInsanity = value;
	}
	
	public void release()
	{
		// The thread is joined before the player is released, so it never writes to a released
		// track.
		stopPlaying();
		
		if (m_Thread != null)
		{
			m_Thread.m_Active = false;
			
			try
			{
				m_Thread.join();
			}
			catch (InterruptedException ex)
			{
			}
			
			m_Thread = null;
		}
		
		if (m_Player != null)
		{
			m_Player.release();
			m_Player = null;
		}

		m_Status = RELEASED;
	}
	
	public boolean isPlaying()
	{
		// With no track open, m_TotalSize is 0 and getHeadPosition returns 0, so the result is
		// false.
		return m_Status == OPERATIONAL && getHeadPosition() < m_TotalSize;
	}

	public void seekTo(float position)
	{
		startPlaying(m_FileName, position);
	}
	
	public void resumePlaying()
	{
		// Resuming from the end restarts the track from its beginning.
		if (m_LastKnownPosition >= 1.0f)
		{
			m_LastKnownPosition = 0.0f;
		}
		
		startPlaying(m_FileName, m_LastKnownPosition);
	}
	
	public void startPlaying()
	{
		startPlaying(m_FileName, 0.0f);
	}

	public void startPlaying(String fileName)
	{
		startPlaying(fileName, 0.0f);
	}

	/**
	 * Opens the track and starts playback from the given relative position (0..1).
	 */
	public void startPlaying(String fileName, float position)
	{
		if (m_Status == OPERATIONAL)
		{
			IOException exception;
			
			synchronized (m_InStreamSync)
			{
				stopPlaying();

				// Switching to a different file drops the remembered position; a null name leaves
				// nothing open.
				if (fileName != null && !fileName.equals(m_FileName))
				{
					m_LastKnownPosition = 0.0f;
				}
				
				m_FileName = fileName;
				
				if (m_FileName != null)
				{
					try
					{
						m_HeadPositionOffset = m_Player.getPlaybackHeadPosition();

						// presume file size is multiple of BYTES_PER_SAMPLE
						m_TotalSize = (int) (new File(fileName)).length() / SoundIn.AUDIO_BYTES_PER_SAMPLE;
						
						FileInputStream fs = new FileInputStream(fileName);
						m_InStream = new DataInputStream(new BufferedInputStream(fs));
						
						if (position > 0)
						{
							// skip to sample position
							int frame = (int) (m_TotalSize * position);
							m_InStream.skipBytes(frame * SoundIn.AUDIO_BYTES_PER_SAMPLE);
							m_StartFrame = frame;
						}
						else
						{
							m_StartFrame = 0;
						}

						// Set under the same lock the thread reads it under, so the frame reset
						// happens before any sample of the new stream is counted.
						m_Thread.m_Fresh = true;
						
						return;
					}
					catch (IOException ex)
					{
						exception = ex;
					}

					Log.e(LOG_TAG, "startPlaying()." +  
							"new FileInputStream() leaked exception: " + exception.getMessage(), exception);
				}
			}
		}
	}

	public void stopPlaying()
	{
		if (m_Status == OPERATIONAL)
		{
			synchronized (m_InStreamSync)
			{
				if (m_InStream != null)
				{
					try
					{
						m_InStream.close();
						m_InStream = null;
					}
					catch (IOException ex)
					{
						Log.e(LOG_TAG, "stopPlaying() close leaked exception: " + ex.getMessage(), ex);
					}
				}
			}
			
			// Computed after the stream is closed but before m_TotalSize is zeroed; a second stop,
			// with m_TotalSize already 0, keeps the position of the first.
			if (m_TotalSize != 0)
				m_LastKnownPosition = (float) getHeadPosition() / m_TotalSize;
			m_TotalSize = 0;
			m_StartFrame = 0;
		}
	}

	public void stopPlayingAndForgetTrack()
	{
		stopPlaying();
		
		m_FileName = null;
		m_LastKnownPosition = 0.0f;
	}

	public int getHeadPosition()
	{
		if (m_Status == OPERATIONAL && m_TotalSize != 0)
		{
			// Start frame 80000 plus 16000 head frames since the offset gives 96000, one second
			// later. The player keeps advancing while it plays silence, hence the clamp.
			int frame = m_StartFrame + (int) (m_Player.getPlaybackHeadPosition() - m_HeadPositionOffset);

			if (frame > m_TotalSize)
			{
				frame = m_TotalSize;
			}
			
			return frame;
		}
		
		return 0;
	}

	public int getTotalSize()
	{
		return m_Status == OPERATIONAL ? m_TotalSize : 0;
	}

	class OutThread extends Thread
	{
		private final static int WRITE_BY = 1024;
		
		protected volatile boolean	m_Active = true;
		/**
		 * Read and written only under m_InStreamSync.
		 */
		protected boolean	m_Fresh = false;

		public OutThread()
		{
			setName("SoundOut (Playback) Thread");
		}
		
		@Override
		public void run()
		{
			try
			{
				// Counts frames fed to the player; it stops reading once it reaches m_TotalSize.
				int frameIndex = m_StartFrame;
				
				while (m_Active)
				{
					int len = 0;
					
					synchronized (m_InStreamSync)
					{
						if (m_InStream != null)
						{
							if (m_Fresh)	// a new track or position has been set
							{
								frameIndex = m_StartFrame;	// restart counting from the start frame
								m_Fresh = false;
							}
							
							// Stops reading once the count of fed frames reaches the track length.
							if (frameIndex < m_TotalSize)
							{
								// When set, each sample is averaged with m_Buff[4095 - len]. For
								// the first half of the block that slot still holds the previous
								// block's data; for the second half it holds values already
								// written in this block. The sum is taken as an int, so it cannot
								// overflow before the division.
								if (m_SimpleInsanity)
								{
									// A last odd byte is left unread, since readShort needs two.
									while (m_Active && len < AUDIO_BUFFER_SAMPLESIZE && m_InStream.available() > 1)
									{
										// 	half-filter:
										
										m_Buff[len] = (short) ((m_Buff[AUDIO_BUFFER_SAMPLESIZE - len - 1] + m_InStream.readShort()) / 2);
										len++;
									}
								}
								else
								{
									while (m_Active && len < AUDIO_BUFFER_SAMPLESIZE && m_InStream.available() > 1)
									{
										m_Buff[len] = m_InStream.readShort();
										len++;
									}
								}
							}
						}
					}
						
					if (len > 0)
					{
						int offset = 0;
						
						// Writes in chunks of at most 1024 samples and checks m_Active between
						// them, so release does not wait for a whole block; reading is done under
						// the lock, but these writes run outside it.
						while (m_Active && offset < len)
						{
							int rest = len - offset;
							int writeBy = WRITE_BY <= rest ? WRITE_BY : rest;
							offset += m_Player.write(m_Buff, offset, writeBy);
						}
						
						frameIndex += len;
					}
					else
					{
						// Silence keeps the player fed and its head moving even when no track is
						// open.
						m_Player.write(m_SilentBuff, 0, AUDIO_BUFFER_SAMPLESIZE);
					}

					// Starts the player after the first data is queued, and again whenever it
					// reports stopped.
					if (m_Player.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
					{
						m_Player.play();
					}
				}
			}
			catch (Throwable ex)
			{
				Log.e(LOG_TAG, "thread.run() leaked exception: " + ex.getMessage(), ex);
				ex.printStackTrace();
			}
		}
	}
}
