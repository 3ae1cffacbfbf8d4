package com.norvevex.android.games.babbler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongToIntFunction;

/**
 * The host's part of a device, which Robolectric leaves out: it creates SoundService from the
 * intent the activity starts (and destroys it once it stops itself), feeds the microphone in real
 * time, lets the speaker take samples at a device's pace, sets up external storage and runs the
 * main looper with its clock in step with real time.
 */
public class Host {
	/**
	 * 16 kHz, the rate at which both the microphone and the speaker are paced.
	 */
	public static final int RATE = 16000;
	/** Microphone sample n of each recorder; silence unless set. */
	public static volatile LongToIntFunction signal = n -> 0;
	/** The audio source of every AudioRecord built. */
	public static final List<Integer> sources = new ArrayList<Integer>();
	/**
	 * Everything written to any speaker; only the first s_HeardCount samples count. Guarded by
	 * Speaker.class.
	 */
	private static short[] s_Heard = new short[0];
	private static int s_HeardCount;

	public final File storage;
	public final ActivityController<BabblerActivity> activity;
	public ServiceController<SoundService> service;

	public Host() throws Exception {
		this(newStorage());
	}

	/** Starts Babbler on the given external storage. */
	public Host(File storage) throws Exception {
		this.storage = storage;
		// Only the count is reset, so old samples stay in the array but are ignored.
		clearHeard();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Fixed file system stats for this storage keep the free-space readouts repeatable.
		ShadowStatFs.registerStats(storage, 4000, 3000, 2500);
		java.util.Locale.setDefault(java.util.Locale.US);
		// Set before setup, so any AudioRecord the app builds from then on reads from Microphone.
		microphone();
		activity = Robolectric.buildActivity(BabblerActivity.class).setup();
		// Lets the started SoundService be created and the screen settle.
		run(300);
	}

	/** Plugs in the microphone, which gives signal's samples to every AudioRecord. */
	public static void microphone() {
		synchronized (sources) {
			sources.clear();
		}
		// Weak keys, so recorders the app drops can be collected. Each recorder keeps one
		// Microphone, so its sample position carries across reads.
		java.util.Map<AudioRecord, Microphone> mics = new java.util.WeakHashMap<AudioRecord, Microphone>();
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (sources) {
				if (!mics.containsKey(record)) {
					sources.add(record.getAudioSource());
					mics.put(record, new Microphone());
				}
				return mics.get(record);
			}
		});
	}

	public static int lastSource() {
		synchronized (sources) {
			// Throws if no recorder has been built yet.
			return sources.get(sources.size() - 1);
		}
	}

	/** A new, empty external storage. */
	public static File newStorage() throws IOException {
		return Files.createTempDirectory("sdcard").toFile();
	}

	/** Writes a track as SoundIn does (big-endian 16-bit samples) and dates it. */
	public static File writeTrack(File dir, String name, short[] samples, long lastModified) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		// DataOutputStream writes big-endian shorts, the order read() expects.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		for (short s : samples)
			out.writeShort(s);
		out.close();
		// Set after close, so no later write can move the date.
		f.setLastModified(lastModified);
		return f;
	}

	public static short[] samples(int count, LongToIntFunction signal) {
		short[] s = new short[count];
		for (int i = 0; i < count; i++)
			s[i] = (short) signal.applyAsInt(i);
		return s;
	}

	public <T extends View> T view(int id) {
		return activity.get().findViewById(id);
	}

	public List<String> tracks() {
		return ((TrackListAdapter) ((GridView) view(R.id.trackView)).getAdapter()).getList();
	}

	/** The options menu as the activity creates and prepares it. */
	public Menu optionsMenu() {
		// A fresh menu on each call, so visibility reflects the current state.
		Menu menu = new MenuBuilder(activity.get());
		activity.get().onCreateOptionsMenu(menu);
		activity.get().onPrepareOptionsMenu(menu);
		return menu;
	}

	public void select(MenuItem item) {
		activity.get().onOptionsItemSelected(item);
		run(200);
	}

	/** A tap on the track tile at position. */
	public void tap(int position) {
		GridView grid = view(R.id.trackView);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** A long press on the track tile at position, then the context menu item. */
	public void trackMenu(int position, int itemId) {
		GridView grid = view(R.id.trackView);
		View tile = grid.getAdapter().getView(position, null, grid);
		// The long press picks the track before the context menu is built, as on a device.
		grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity.get());
		activity.get().onCreateContextMenu(menu, grid, null);
		activity.get().onContextItemSelected(menu.findItem(itemId));
		run(200);
	}

	public static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog, after typing text into its field when given. */
	public void answer(String text, int button) {
		AlertDialog dialog = alert();
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		// The dialog is taken once, so the text goes into the same dialog whose button is pressed.
		dialog.getButton(button).performClick();
		run(300);
	}

	public BabblerActivity screen() {
		return activity.get();
	}

	public String path() {
		return SoundService.getInstance().getPath();
	}

	/** Runs the main looper for ms of real time, doing the host's part of starting services. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
		do {
			// Robolectric records startService without running it, so the host creates
			// SoundService from that intent, and only when none exists. A service that stopped
			// itself is destroyed first so a later start can build a new one.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
			if (started != null && service == null && SoundService.getInstance() == null)
				service = Robolectric.buildService(SoundService.class, started).create().startCommand(0, 1);
			try {
				// Real sleep lets the recording and playback threads advance. The looper is then
				// idled by exactly the elapsed time so its clock keeps pace.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the looper until the condition holds, for at most ms; returns whether it held. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			run(50);
		// Checked once more, so a condition met right at the deadline still counts.
		return condition.getAsBoolean();
	}

	/** Reads a track's big-endian samples. */
	public static short[] read(String file) throws IOException {
		byte[] raw = Files.readAllBytes(new File(file).toPath());
		// ByteBuffer reads big-endian by default, and an odd trailing byte is dropped.
		short[] s = new short[raw.length / 2];
		java.nio.ByteBuffer.wrap(raw).asShortBuffer().get(s);
		return s;
	}

	/** Where part stands in whole, or -1. */
	public static int indexOf(short[] whole, short[] part) {
		// An empty part matches at 0, and a part longer than whole gives -1.
		outer: for (int i = 0; i + part.length <= whole.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (whole[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private boolean m_Left;

	/** The user leaves the screen. */
	public void leave() {
		activity.pause().stop();
		// Remembered so close does not pause and stop the activity a second time.
		m_Left = true;
		run(300);
	}

	/** Leaves the screen and stops what is running. */
	public void close() {
		if (!m_Left)
			activity.pause().stop();
		activity.destroy();
		if (service != null)
			service.destroy();
		service = null;
	}

	public static short[] heard() {
		synchronized (Speaker.class) {
			// A copy, so callers get a snapshot that later writes can't change.
			return java.util.Arrays.copyOf(s_Heard, s_HeardCount);
		}
	}

	public static void clearHeard() {
		synchronized (Speaker.class) {
			s_HeardCount = 0;
		}
	}

	/** A tone of the given amplitude and a period of 40 samples (400 Hz). */
	public static int tone(long n, int amplitude) {
		// A period of 40 samples at 16000 a second is 400 Hz. For example, n = 10 gives the full
		// amplitude.
		return (int) (amplitude * Math.sin(2 * Math.PI * n / 40));
	}

	static void pace(long start, long samples) {
		// The time at which that many samples are due at RATE since start. For example, 1600
		// samples are due 100 ms in. If that time has already passed, there is no wait.
		long wait = start + samples * 1000000000L / RATE - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
			}
		}
	}

	/** The microphone: gives signal's samples, no faster than 16,000 a second. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private long m_Start, m_Pos;

		@Override
		public int readInShortArray(short[] buf, int offset, int size, boolean isBlocking) {
			// The clock starts at the first read.
			if (m_Start == 0)
				m_Start = System.nanoTime();
			// Waits until at most 160 samples (10 ms) past what has been given are due. It then
			// gives what real time has made due, capped at size and never fewer than 1, so every
			// read makes progress.
			pace(m_Start, m_Pos + Math.min(size, 160));
			long due = (System.nanoTime() - m_Start) * RATE / 1000000000L - m_Pos;
			int n = (int) Math.max(1, Math.min(size, due));
			LongToIntFunction s = signal;
			for (int i = 0; i < n; i++)
				buf[offset + i] = (short) s.applyAsInt(m_Pos++);
			return n;
		}
	}

	/** The speaker: takes the samples written to it at a device's pace and counts them played. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		private long m_Start, m_Frames;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			synchronized (Speaker.class) {
				if (s_HeardCount + size > s_Heard.length)
					s_Heard = java.util.Arrays.copyOf(s_Heard, (s_HeardCount + size) * 2);
				System.arraycopy(data, offset, s_Heard, s_HeardCount, size);
				s_HeardCount += size;
			}
			if (m_Start == 0)
				m_Start = System.nanoTime();
			m_Frames += size;
			// Blocks until the written frames would have played at RATE, so the app writes no
			// faster than a device plays.
			pace(m_Start, m_Frames);
			return size;
		}

		@Override
		@Implementation
		protected int getPlaybackHeadPosition() {
			// Reports every written frame as played; pace makes that true in real time.
			return (int) m_Frames;
		}
	}
}
