/*
 * Shows a waveform image for the audio file whose path is the view's text. When a view has no
 * image for its current text, onDraw paints a placeholder and puts the view on a shared static
 * queue. A single background thread, started and stopped through the static methods, takes views
 * off that queue and calls buildBitmap. buildBitmap reads, or first writes, a ".peak" file holding
 * one byte per column, paints the bars and the name, size, date and type icon, then stores the
 * image and posts a redraw. The image field is written by the worker and read on the UI thread.
 */
package com.norvevex.android.games.babbler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.norvevex.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrackFileView
extends TextView {
	public static final String LOG_TAG = "Babbler.TrackFileView";
	public static final String PEAK_EXTENSION = ".peak";

	/**
	 * Views waiting for an image. onDraw on the UI thread and the worker both reach it, and each
	 * does so only while synchronized on the list itself.
	 */
	private static ArrayList<TrackFileView> s_Pending = new ArrayList<TrackFileView>();
	/**
	 * Non-null from startBuildingPeaks until stopBuildingPeaks; both check and set it without
	 * locking.
	 */
	private static PeakThread	s_Thread;

	// Make sure that the thread is running.
	public static void startBuildingPeaks() {
		if (s_Thread == null) {
			s_Thread = new PeakThread();
			s_Thread.setName("PeakThread");
			s_Thread.start();
		}
	}
	// Make sure that the thread is stopped.
	public static void stopBuildingPeaks() {
		if (s_Thread != null) {
			// Clearing the flag makes the loop exit after its current build or sleep, and join
			// waits for that. An interrupt of the caller only retries the join, so the method
			// returns only once the thread has ended.
			s_Thread.m_Active = false;
			for (;;) {
				try {
					s_Thread.join();
				}
				catch (InterruptedException e) {
					continue;
				}
				s_Thread = null;
				break;
			}
		}
	}

	/**
	 * Name the current image or queued build belongs to; compared with the text on each draw.
	 */
	private CharSequence	m_BitmapDrawnForFile;
	/**
	 * Volatile so the UI thread sees the image the worker assigns.
	 */
	private volatile Bitmap	m_Bitmap;

	public Bitmap getBitmap() { return m_Bitmap; }

	public TrackFileView(Context context) {
		super(context);
	}
	public TrackFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		String fileName = getText().toString();
		// Example: a recycled view drawn for file A whose text is now B has a non-null image but a
		// different name, so it is queued again.
		boolean drawIt = (m_Bitmap == null ||
						  !fileName.equals(m_BitmapDrawnForFile));

		if (drawIt) {
			// While the view waits, every redraw comes back here because the image stays null; the
			// contains check keeps a single entry per view.
			synchronized(s_Pending) {
				if (!s_Pending.contains(this)) {
					s_Pending.add(this);
				}
			}
			m_BitmapDrawnForFile = fileName;
			// A bitmap of another file is dropped, so it is not shown once the name matches.
			m_Bitmap = null;

			Paint p = new Paint();
			p.setColor(Color.argb(255, 32, 32, 64));
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setAntiAlias(true);
			p.setTextSize(10);
			p.setShadowLayer(1.0f, 2.0f, 2.0f, 0xff000000);
			canvas.drawRect(0, 0, getWidth(), getHeight(), p);
			p.setColor(Color.argb(192, 255, 255, 128));
			String txt = "generating waveform";
			canvas.drawText(txt,
							getWidth() / 2 - p.measureText(txt) / 2,
							getHeight() / 2, p);
		}
		else {
			canvas.drawBitmap(m_Bitmap, 0f, 0f, null);
			// Looked up through the property cache on every draw, so a label change shows on the
			// next redraw without rebuilding the image.
			String label = (String)TrackProps.getProps(fileName).get(TrackProps.LABEL_KEY);
			if (label != null) {
				// Created on first use and reused for later draws of this view.
				if (m_LabelPaint == null) {
					m_LabelPaint = new Paint();
					m_LabelPaint.setColor(Color.argb(208, 255, 255, 255));
					m_LabelPaint.setStyle(Paint.Style.STROKE);
					m_LabelPaint.setAntiAlias(true);
					m_LabelPaint.setTextSize(22);
					m_LabelPaint.setShadowLayer(1.0f, 2.0f, 2.0f, 0xff000000);
					m_LabelPaint.setStrokeWidth(1.0f);
				}
				canvas.drawText(label,
								getWidth() / 2 - m_LabelPaint.measureText(label) / 2,
								getHeight() / 2 + 5,
								m_LabelPaint);
			}
		}
	}

	private Paint m_LabelPaint;

	/**
	 * Runs on the worker thread and uses the view's size and text as they are at that moment.
	 */
	private void buildBitmap() {
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		Paint p = new Paint();
		p.setColor(Color.argb(255, 80, 80, 101));
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(false);
		// Gradient from the top to mid-height, mirrored, so the lower half repeats the upper half
		// upside down.
		Shader shader = new LinearGradient(0, 0, 0,
										   getHeight() / 2,
										   Color.argb(255, 48, 48, 69),
										   Color.argb(255, 128, 128, 133),
										   Shader.TileMode.MIRROR);
		p.setShader(shader);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);

		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		p.setStrokeWidth(1.0f);
		int[] colors = new int[]{Color.argb(255, 255, 48, 32),
								 Color.argb(255, 255, 255, 0),
								 Color.argb(255, 0, 255, 0),
								 Color.argb(255, 0, 240, 32)
		};
		// The bar gradient runs from the edge (stop 0) to the centre line (stop 1) and is
		// mirrored, so bars are green near the middle and reach yellow and red only at tall tips.
		float[] stops = new float[]{0.0f, 0.30f, 0.80f, 0.90f};
		shader = new LinearGradient(0, 0, 0,
											getHeight() / 2,
											colors,
											stops,
											Shader.TileMode.MIRROR);
		p.setShader(shader);

		String fileName = (String)getText();
		String peakFile = fileName + PEAK_EXTENSION;
		long sz = 0;
		// Both branches produce the audio file's byte count for the size text.
		if (!(new File(peakFile)).exists()) {
			// First time, no peak file.
			sz = buildPeaks(fileName, peakFile, getWidth());
		}
		else {
			sz = new File(fileName).length();
		}
		try {
			FileInputStream fs = new FileInputStream(peakFile);
			// One byte per column gives the half-height of a bar around the centre. Example:
			// height 48 and byte 128 give lh = (int)(0.502 * 24) = 12, so the line runs from y 12
			// to 36. A read past the end returns -1, which truncates to a zero-height bar. The end
			// x is shifted by x % 3, giving a slant of 0 to 2 pixels.
			for (int x=0; x<getWidth(); x++) {
				int level = fs.read();
				double ld = level / 255.0;
				int lh = (int)(ld * (getHeight() / 2));
				canvas.drawLine(x,
								getHeight() / 2 - lh,
								(x % 3) + x,
								getHeight() / 2 + lh,
								p);
			}
			fs.close();
		}
		catch (IOException e) {
			// Nothing to do here.
		}

		p = new Paint();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);
		p.setTextSize(10);
		// Text between the last underscore and the last four characters, so "/s/tk_123456.raw"
		// gives "Track-123456". It is drawn black one pixel lower and right, then yellow, for a
		// shadow.
		String txt = "Track-" + fileName.substring(fileName.lastIndexOf("_")+1, fileName.length() - 4);
		p.setColor(0xff000000);
		canvas.drawText(txt, getWidth() - 5 - p.measureText(txt), 13, p);
		p.setColor(Color.argb(208, 255, 255, 128));
		canvas.drawText(txt, getWidth() - 6 - p.measureText(txt), 12, p);

		txt = FileUtils.byteSizeToString(sz, false);
		long lm = new File(fileName).lastModified();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		txt = sdf.format(lm) + "   " + txt;
		p.setColor(0xff000000);
		canvas.drawText(txt, getWidth() - 5 - p.measureText(txt), 43, p);
		p.setColor(Color.argb(208, 255, 255, 128));
		canvas.drawText(txt, getWidth() - 6 - p.measureText(txt), 42, p);
		
		TrackProps.Data props = TrackProps.getProps(fileName);
		String type = (String)props.get(TrackProps.TYPE_KEY);
		if (type != null) {
			Resources res = getContext().getResources();
			Bitmap icon = null;
			// Only the two known types get an icon; any other value draws none. Icons are decoded
			// anew on each build.
			if (type.equals(TrackProps.TYPE_AUTORECORDED)) {
				icon = BitmapFactory.decodeResource(res, R.drawable.icon_a);
			}
			else if (type.equals(TrackProps.TYPE_CONSOLIDATED)) {
				icon = BitmapFactory.decodeResource(res, R.drawable.icon_c);
			}
			if (icon != null) {
				canvas.drawBitmap(icon, null, new Rect(0, 0, 24, 24), null);
			}
		}
		
		// Assigned only after all painting is done. postInvalidate is the call that works off the
		// UI thread, and the next onDraw then takes the branch that draws the image.
		m_Bitmap = bm;
		postInvalidate();
	}

	/**
	 * Reads the file as 16-bit samples with DataInputStream.readShort, which is big-endian. It
	 * writes one byte per group of binSize samples and returns the audio size, which stays 0 if
	 * the file cannot be opened.
	 */
	private long buildPeaks(String fileName, String peakFile, int bins) {
		long sz = 0;
		DataInputStream fIn = null;
		BufferedOutputStream fOut = null;
		try {
			FileInputStream fs = new FileInputStream(fileName);
			fIn = new DataInputStream(new BufferedInputStream(fs));
			fOut = new BufferedOutputStream(new FileOutputStream(peakFile));

			sz = fs.getChannel().size();

			long chunk = sz / SoundIn.AUDIO_BYTES_PER_SAMPLE;	// 16-bit coding.
			// Example: 960000 samples over 150 bins gives 6400 per bin. With 1000 samples, bins of
			// 6 give 167 bytes, and the drawing loop reads only the first width of them.
			int binSize = (int)chunk / bins;
			// Fewer samples than bins: one sample per bin so the loop advances.
			if (binSize < 1) {
				binSize = 1;
			}
			double level = 0;
			for (int pos=0; pos<chunk; ) {
				// Calculate the climbing average power.
				for (int i=0; i<binSize && pos < chunk; i++, pos++) {
					short sample = fIn.readShort();
					if (sample < 0) {
						sample = (short)-sample;
					}
					double dsample = sample / 20000.0;
					// A moving average with weight 0.01 that is not reset between bins, so each
					// byte reflects recent loudness. Samples are scaled by 20000, so a loud sample
					// can push the level above 1.
					level = 0.01 * dsample + 0.99 * level;
				}
				// Clamped so the written value stays within 0..255.
				if (level > 1) 
					level = 1;
				fOut.write((int)(255.0 * level));
			}

			fIn.close();
			fOut.close();
		}
		catch (IOException e) {
			// The streams are closed and a partial peak file removed, so it is built again.
			try {
				if (fIn != null) fIn.close();
				if (fOut != null) fOut.close();
			}
			catch (IOException x) {}
			new File(peakFile).delete();
		}
		return sz;
	}

	/**
	 * Worker that builds images for queued views one at a time.
	 */
	static class PeakThread
	extends Thread {
		private static final int THREAD_SLEEP = 50;
		public volatile boolean m_Active = true;

		@Override
		public void run() {
			try {
				while (m_Active) {
					TrackFileView view = null;
					synchronized(s_Pending) {
						if (!s_Pending.isEmpty()) {
							int ilast = s_Pending.size() - 1;
							// Picks a random index from 0 to size-1, clamped to the last entry.
							// The view is removed while the lock is held, and built after the lock
							// is released so onDraw is not blocked.
							int idx = (int)(Math.random() * (ilast + 1));
							if (idx > ilast) {
								idx = ilast;
							}
							view = s_Pending.get(idx);
							s_Pending.remove(idx);
						}
					}
					if (view != null) {
						view.buildBitmap();
					}
					else {
						// Polls the queue every 50 ms while it is empty.
						Thread.sleep(THREAD_SLEEP);
					}
				}
			}
			catch (Throwable error) {
				Log.e(LOG_TAG, "thread.run() leaked exception: " + error.getMessage(), error);
				error.printStackTrace();
			}
		}
	}
}
