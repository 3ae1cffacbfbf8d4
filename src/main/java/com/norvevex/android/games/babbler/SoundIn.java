/*
 * Records 16 kHz mono 16-bit audio on a background thread and keeps the latest ten seconds in a
 * rolling pre-record buffer. It turns the samples into two smoothed levels, one for display and
 * one for detection, and can write the raw samples to a headerless track file. The constructor
 * opens the AudioRecord and starts InThread. Callers then read the levels and call startSaving and
 * stopSaving, and must call release to stop the thread and free the recorder. The thread and its
 * callers share the output stream under m_OutStreamSync and the level fields under the InThread
 * monitor; software AGC changes the scale amplitude between blocks.
 */
package com.norvevex.android.games.babbler;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SoundIn
{
	public final static int	AUDIO_SAMPLE_FREQ = 16000;				// samples per second
	public final static int	AUDIO_BYTES_PER_SAMPLE = 2;				// bytes per sample
	public final static int	AUDIO_BUFFER_TIME_SEC = 10;				// seconds is size of the inner buffer
	/**
	 * 16000 / 10 = 1600 samples, so each read cycle of the thread covers 100 ms.
	 */
	public final static int	AUDIO_SHORT_BUFFER_SAMPLESIZE = AUDIO_SAMPLE_FREQ / 10;	// samples in short buffer 100 ms
	public final static int	AUDIO_BUFFER_SAMPLESIZE = AUDIO_SAMPLE_FREQ * AUDIO_BUFFER_TIME_SEC;	// number of voice data samples
	/**
	 * 160000 samples take 320000 bytes; the same size is also passed to AudioRecord as its
	 * internal buffer.
	 */
	public final static int	AUDIO_BUFFER_BYTESIZE = AUDIO_BUFFER_SAMPLESIZE * AUDIO_BYTES_PER_SAMPLE;	// number of voice data bytes

	/**
	 * Both weights are applied once per considered sample, and only every 4th sample is
	 * considered; the gauge therefore averages over about 1/0.0008 = 1250 considered samples
	 * (about 0.31 s), and the detector over about 667 (about 0.17 s).
	 */
	public final static double	GAUGE_EMA_FILTER = 0.0008;
	public final static double	DETECTOR_EMA_FILTER = 0.0015;

	public final static String	LOG_TAG = "Babbler.SoundIn";

	public final static int	UNINITIALIZED = 0;
	public final static int	OPERATIONAL = 1;
	public final static int	RELEASED = 2;
	public final static int	FAILURE = -1;

	protected final double	MINIMUM_SCALE_MAX_AMPLITUDE = 1000.0;

	private AudioRecord	m_Recorder;
	private int	m_Status = UNINITIALIZED;
	private double	m_GaugeLevel = 0.0;
	private double	m_DetectorLevel = 0.0;
	private boolean	m_UseHardwareAGC;
	private boolean	m_UseSoftwareAGC = true;
	/**
	 * Raw amplitude is divided by this value, so an amplitude equal to it gives level 1.0;
	 * setScaleMaxAmplitude and the software AGC in the thread both change it.
	 */
	private double	m_ScaleMaxAmplitude = MINIMUM_SCALE_MAX_AMPLITUDE;

	private int	m_PreRecordMSec;
	/**
	 * Volatile because the recorder thread writes these while the UI thread reads them.
	 */
	private volatile long	m_SavedByteCount;
	private String	m_SavePath;
	private long	m_SaveStartedFileDate;
	private volatile long	m_SaveStartTime;
	private String	m_TrackFileName;
	private volatile DataOutputStream	m_OutStream;
	/**
	 * Guards m_OutStream and m_PreRecordMSec between callers and the recorder thread.
	 */
	private Object	m_OutStreamSync = new Object();

	private InThread m_Thread = null;
	
	public SoundIn(String savePath, int source, boolean useHardwareAGC)
	{
		m_SavePath = savePath;

		try
		{
			m_UseHardwareAGC = useHardwareAGC;

			// without hardware AGC, default and mic sources are replaced by the voice recognition source
			
			if ((source == AudioSource.DEFAULT || source == AudioSource.MIC) && !useHardwareAGC)
			{
				source = AudioSource.VOICE_RECOGNITION;
			}
			
			m_Recorder = new AudioRecord(source, AUDIO_SAMPLE_FREQ, 
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AUDIO_BUFFER_BYTESIZE);

			m_Thread = new InThread();
			// OPERATIONAL is set before the thread starts, so a thread that fails at once leaves
			// FAILURE in place.
			m_Status = OPERATIONAL;

			m_Thread.begin();
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "SoundIn.ctor() failed", ex);
			try { release(); } catch (Throwable th) {}
			m_Status = FAILURE;
		}
	}

	public int getStatus()
	{
		return m_Status;
	}

	public void setSavePath(String savePath)
	{
		m_SavePath = savePath;
	}

	public boolean getUseSoftwareAGC()
	{
		return m_UseSoftwareAGC;
	}

	public void setUseSoftwareAGC(boolean useSoftwareAGC)
	{
		m_UseSoftwareAGC = useSoftwareAGC;
	}
	
	public double getScaleMaxAmplitude()
	{
		return m_ScaleMaxAmplitude;
	}

	/**
	 * Clamps to the range [1000, 32767]: for example, 500 becomes 1000 and 40000 becomes 32767.
	 */
	public void setScaleMaxAmplitude(double scaleMaxAmplitude)
	{
		if (scaleMaxAmplitude > MINIMUM_SCALE_MAX_AMPLITUDE)
		{
			if (scaleMaxAmplitude > Short.MAX_VALUE)
			{
				scaleMaxAmplitude = Short.MAX_VALUE;
			}
		}
		else
		{
			scaleMaxAmplitude = MINIMUM_SCALE_MAX_AMPLITUDE;
		}
		
		m_ScaleMaxAmplitude = scaleMaxAmplitude;
	}
	
	public double getAGCLevel()
	{
		// Ranges from 1000 / 32767 ≈ 0.031 up to 1.0 when set through setScaleMaxAmplitude.
		return m_ScaleMaxAmplitude / Short.MAX_VALUE;
	}

	public long getSaveStartTime()
	{
		return m_SaveStartTime;
	}

	public long getSavedByteCount()
	{
		return m_SavedByteCount;
	}

	public String getTrackFileName()
	{
		return m_TrackFileName;
	}
	
	public boolean getUseHardwareAGC()
	{
		return m_UseHardwareAGC;
	}
	
	/**
	 * stopSaving must run first, while the status is still OPERATIONAL, or it does nothing; the
	 * thread is joined before the recorder is released, so its final m_Recorder.stop() runs on a
	 * live recorder.
	 */
	public void release()
	{
		stopSaving();

		if (m_Thread != null)
		{
			m_Thread.end();
			m_Thread = null;
		}
		
		if (m_Recorder != null)
		{
			m_Recorder.release();
		}
		
		m_Status = RELEASED;
	}

	public double getGaugeLevel()
	{
		double gaugeLevel = 0.0;

		if (m_Status == OPERATIONAL && m_Thread != null)
		{
			// Same monitor the thread uses when it publishes new levels, so both fields are read
			// as one consistent update.
			synchronized (m_Thread)
			{
				gaugeLevel = m_GaugeLevel;
			}
		}

		return gaugeLevel;
	}

	public double getDetectorLevel()
	{
		double detectorLevel = 0.0;

		if (m_Status == OPERATIONAL && m_Thread != null)
		{
			synchronized (m_Thread)
			{
				detectorLevel = m_DetectorLevel;
			}
		}

		return detectorLevel;
	}

	public boolean isSaving()
	{
		return m_Status == OPERATIONAL && m_OutStream != null;
	}

	/**
	 * Starts writing a new track file; returns its name, or null on failure.
	 */
	public String startSaving(int preRecordMSec)
	{
		String fName = null;
		
		if (m_Status == OPERATIONAL)
		{
			fName = TrackUtils.generateTrackName(m_SavePath);
			
			synchronized (m_OutStreamSync)
			{
				// Closes any track still open. The lock is reentrant, so the nested synchronized
				// block in stopSaving does not block here.
				stopSaving();
				
				FileOutputStream fs;

				try
				{
					fs = new FileOutputStream(new File(fName), false);
				}
				catch (FileNotFoundException ex)
				{
					Log.e(LOG_TAG, "startSaving()." +  
							"new FileOutputStream() leaked exception: " + ex.getMessage(), ex);
					
					return null;
				}

				m_OutStream = new DataOutputStream(new BufferedOutputStream(fs));
				// Elapsed realtime measures the duration; the wall-clock date is later stamped on
				// the file as its modification time.
				m_SaveStartTime = SystemClock.elapsedRealtime();
				m_SaveStartedFileDate = (new Date()).getTime();
				// The thread reads this on its next cycle to prepend buffered audio, then clears
				// it.
				m_PreRecordMSec = preRecordMSec;
			}

			m_TrackFileName = fName;
		}
		
		return fName;
	}

	/**
	 * Returns the name of the closed track, or null when the status is not OPERATIONAL or no
	 * stream is open.
	 */
	public String stopSaving()
	{
		String trackFileName = null;
		
		if (m_Status == OPERATIONAL)
		{
			synchronized (m_OutStreamSync)
			{
				if (m_OutStream == null)
				{
					return null;
				}
				
				try
				{
					m_OutStream.flush();
					m_OutStream.close();
					
					(new File(m_TrackFileName)).setLastModified(m_SaveStartedFileDate);
				}
				catch (IOException ex)
				{
					Log.e(LOG_TAG, "stopSaving() flush/close leaked exception: " + 
							ex.getMessage(), ex);
					// The file is closed all the same, so nothing more is written to it.
					try { m_OutStream.close(); } catch (IOException x) {}
				}
				finally
				{
					// Clearing these in finally means isSaving and the counters report idle even
					// when flush or close failed.
					m_OutStream = null;
					
					m_SaveStartTime = 0;
					m_SavedByteCount = 0;
				}
			}

			trackFileName = m_TrackFileName;
		}
		
		return trackFileName;
	}

	class InThread extends Thread
	{
		public final static int	STOPPED = 0;
		public final static int	RUNNING = 1;
		public final static int	FAILED = 2;
		
		private volatile int	m_State = STOPPED;
		
		/**
		 * Sliding window of the latest ten seconds; the newest samples always sit at the end of
		 * the array.
		 */
		private short[]	m_PreRecBuff = new short[AUDIO_BUFFER_SAMPLESIZE];
		/**
		 * Index of the oldest valid sample: it starts at the array length (buffer empty) and falls
		 * toward 0 as data arrives; after the first 1600 samples it is 158400.
		 */
		private int	m_PreRecBuffStartIndex = AUDIO_BUFFER_SAMPLESIZE;

		private short[]	m_Buff = new short[AUDIO_SHORT_BUFFER_SAMPLESIZE];
		
		public InThread()
		{
			setName("SoundIn (Recording) Thread");
		}
		
		public void begin()
		{
			if (m_State == STOPPED)
			{
				Log.i(LOG_TAG, "begin() InThread is starting");
				
				// Set before start() so the loop condition in run is already true when the thread
				// begins.
				m_State = RUNNING;
				start();

				Log.i(LOG_TAG, "begin() InThread has started");
			}
		}

		public void end()
		{
			if (m_State == RUNNING)
			{
				Log.i(LOG_TAG, "end() InThread is stopping");
				
				// The volatile state makes run leave its loop after the current cycle; interrupts
				// are retried so end never returns before the thread has finished.
				m_State = STOPPED;
				
				for (;;)
				{
					try
					{
						join();
						break;
					}
					catch (InterruptedException ex)
					{
					}
				}
				
				Log.i(LOG_TAG, "end() InThread has stopped");
			}
		}

		@Override
		public void run()
		{
			try
			{
				m_Recorder.startRecording();
				
				Log.i(LOG_TAG, "Recorder.startRecording() worked OK");

				try
				{
					while (m_State == RUNNING)
					{
						double gaugeLevel, detectorLevel;
						int offset = 0;
						
						// receive the buffer
						
						while (offset < AUDIO_SHORT_BUFFER_SAMPLESIZE)
						{
							int len = m_Recorder.read(m_Buff, offset, AUDIO_SHORT_BUFFER_SAMPLESIZE - offset);

							if (len <= 0)
							{
								break;
							}
							
							offset += len;
						}
						
						// drain last buffer; add recent data to time-queue

						System.arraycopy(m_PreRecBuff, offset, m_PreRecBuff, 0, m_PreRecBuff.length - offset);
						
						if (m_PreRecBuffStartIndex > 0)
						{
							m_PreRecBuffStartIndex -= offset; 
							
							if (m_PreRecBuffStartIndex < 0)
							{
								m_PreRecBuffStartIndex = 0;
							}
						}

						System.arraycopy(m_Buff, 0, m_PreRecBuff, 
								AUDIO_BUFFER_SAMPLESIZE - offset, offset);
						
						// calculate level to present on the screen

						synchronized (this)
						{
							gaugeLevel = m_GaugeLevel;
							detectorLevel = m_DetectorLevel;
						}
						
						// every 4th sample is taken into account
						for (int i = 0; i < offset; i += 4)
						{
							short amplitude = m_Buff[i];
							
							if (amplitude < 0)
							{
								amplitude = (short) -amplitude;
							}
							
							// With scale 1000, an amplitude of 2000 gives 2.0, so levels can
							// exceed 1.0 before clamping.
							double scaledAmplitude = amplitude / m_ScaleMaxAmplitude;
							
							gaugeLevel = (gaugeLevel * (1.0 - GAUGE_EMA_FILTER)) + 
									(scaledAmplitude * GAUGE_EMA_FILTER);

							detectorLevel = (detectorLevel * (1.0 - DETECTOR_EMA_FILTER)) +
									(scaledAmplitude * DETECTOR_EMA_FILTER);
						}
						
						synchronized (this)
						{
							// Only the published values are clamped; the unclamped local
							// gaugeLevel still drives the AGC below.
							m_GaugeLevel = (gaugeLevel > 1.0) ? 1.0 : gaugeLevel;
							m_DetectorLevel = (detectorLevel > 1.0) ? 1.0 : detectorLevel;
						}
						
						// dump the buffer in a captured track

						boolean hasBeenStored = false;

						synchronized (m_OutStreamSync)
						{
							if (m_OutStream != null)
							{
								hasBeenStored = true;

								// On the first cycle after startSaving, the buffered tail is
								// written instead of the current block, and that tail already ends
								// with the block. For 2000 ms: 2000 * 16 = 32000 samples, so sidx
								// = 160000 - 32000 = 128000. It is raised to the start index when
								// less audio has been buffered; this also covers requests longer
								// than 10 s, where sidx would be negative.
								if (m_PreRecordMSec > 0)
								{
									int sidx = m_PreRecBuff.length - (m_PreRecordMSec * (AUDIO_SAMPLE_FREQ / 1000));

									if (sidx < m_PreRecBuffStartIndex)
									{
										sidx = m_PreRecBuffStartIndex;
									}
									
									m_PreRecordMSec = 0;
									
									for (int i = sidx; i < m_PreRecBuff.length; i++)
									{
										m_OutStream.writeShort(m_PreRecBuff[i]);
									}

									m_SavedByteCount += (m_PreRecBuff.length - sidx) * AUDIO_BYTES_PER_SAMPLE;
								}
								else
								{
									for (int i = 0; i < offset; i++)
									{
										m_OutStream.writeShort(m_Buff[i]);
									}

									m_SavedByteCount += offset * AUDIO_BYTES_PER_SAMPLE;
								}
							}
						}

						// apply software AGC; keep maximum scale of the input
						
						if (m_UseSoftwareAGC)
						{
							if (gaugeLevel > 1.0)
							{
								m_ScaleMaxAmplitude += m_ScaleMaxAmplitude * (gaugeLevel - 1.0);
							}
							else if (!hasBeenStored && gaugeLevel < 0.25)
							{
								m_ScaleMaxAmplitude -= 100.0;

								if (m_ScaleMaxAmplitude < MINIMUM_SCALE_MAX_AMPLITUDE)
								{
									m_ScaleMaxAmplitude = MINIMUM_SCALE_MAX_AMPLITUDE;
								}
							}
						}
					}
				}
				finally
				{
					// Runs even when the loop ends by exception, so the recorder is stopped before
					// any failure handling.
					m_Recorder.stop();
					
					Log.i(LOG_TAG, "Recorder.stop() worked OK");
				}
			}
			catch (Throwable ex)
			{
				Log.e(LOG_TAG, "thread.run() leaked exception: " + ex.getMessage(), ex);
				ex.printStackTrace();
				// Capture has ended: the open track is closed and the failure shown, so that
				// no more empty tracks are started.
				stopSaving();
				// Marks the object as failed, so getStatus, isSaving and the level getters all
				// stop treating it as operational.
				m_State = FAILED;
				m_Status = FAILURE;
			}
		}
	}
}
