/*
 * Static helpers for raw track files in a folder. They cover naming, export names, deleting a
 * track together with its peak and property files, listing newest first, and computing a duration
 * from the file size. They also consolidate recordings that lie close in time by appending them
 * into one file.
 */
package com.norvevex.android.games.babbler;

import com.norvevex.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrackUtils {
	public static final String BABBLER_FILE_PREFIX = "tk_";
	public static final String RAW_EXTENSION = ".raw";

	public static final int TRACK_FORMAT_WAV = 1;
	public static final int TRACK_FORMAT_MP3 = 2;

	public static String trackFormatToString(int format) {
		// Any value other than the WAV code reports MP3.
		return ((format == TRACK_FORMAT_WAV) ? "WAVe" : "MP3");
	}

	public static String getExportTrackFileName(
			String trackFile,
			int trackFormat) {
		// You can add more formats here when you add them
		// to the TRACK_FORMAT list above.
		return trackFile +
			 ((trackFormat == TRACK_FORMAT_WAV) ? ".wav" : ".mp3");
	}

	/**
	 * Tries random numbers below 1000000 until the name is free. Nothing is created, so the name
	 * is not reserved.
	 */
	public static String generateTrackName(String path) {
		if (!path.endsWith("/")) {
			path = path + '/';
		}
		String fName;
		for (;;) {
			fName = path + BABBLER_FILE_PREFIX +
					String.valueOf((int)(Math.random() * 1000000)) +
					TrackUtils.RAW_EXTENSION;
			if (!(new File(fName)).exists()) {
				break;
			}
		}
		return fName;
	}

	public static long deleteAllTrackFiles(String fileName) {
		File fraw = new File(fileName);
		File fpeak = new File(fileName + TrackFileView.PEAK_EXTENSION);
		File fprop = new File(fileName + TrackProps.PROPS_EXTENSION);

		long szraw = fraw.length();
		long szpeak = fpeak.length();
		long szprop = fprop.length();

		long totalSize = 0;
		// Companion files are deleted only after the raw file is. The result is the sum of the
		// sizes actually deleted, or 0 if the raw file was missing or not deleted.
		if (fraw.delete()) {
			totalSize += szraw;
			if (fpeak.delete()) {
				totalSize += szpeak;
			}
			if (fprop.delete()) {
				totalSize += szprop;
			}
		}
		return totalSize;
	}

	public static void fillTimeSortedRawTrackFileList(String path, List<String> list) {
		// list returns null when the path is not a readable folder, and then nothing is added.
		String[] files = (new File(path)).list(new FilenameFilter() {
			public boolean	accept(File dir, String name) {
				return name.endsWith(TrackUtils.RAW_EXTENSION);
			}
		});
		int nIdx;
		for (nIdx = 0; files != null && nIdx < files.length; nIdx++) {
			// Entries are the path followed by the name, with no separator added here.
			list.add(path + files[nIdx]);
		}
		// Sorts the whole list by last-modified time, newest first, including any entries already
		// in it. Equal times keep their order.
		Collections.sort(list, new Comparator<String>() {
			public int compare(String object1, String object2) {
				long last1 = new File(object1).lastModified();
				long last2 = new File(object2).lastModified();
				return (last1 == last2)
						? 0
						: ((last1 < last2)
							? 1
							: -1);
			}
		});
	}

	public static long getTrackLengthMs(String fileName) {
		// Bytes, then samples, then milliseconds using samples per millisecond. For example, with
		// 2 bytes per sample at 8000 Hz, 160000 bytes give 80000 samples and 10000 ms. Both
		// divisions truncate.
		return (new File(fileName).length() / SoundIn.AUDIO_BYTES_PER_SAMPLE / (SoundIn.AUDIO_SAMPLE_FREQ / 1000));
	}

	/**
	 * Walks the tracks from oldest to newest and joins each track to the current run when its
	 * start follows the previous track's end within maxMsGap and the run stays within maxByteSize.
	 * A run opens on its first join: it appends into the oldest file, or into a fresh copy of it
	 * when deleteOld is false. Its modification time is then restored so it keeps its place in the
	 * sort.
	 */
	public static void consolidateBankTracks(
			String path, boolean deleteOld, int maxMsGap, int maxByteSize, boolean onlyLatestTwo
	) {
			List<String> list = new ArrayList<String>();
			TrackUtils.fillTimeSortedRawTrackFileList(path, list);
			if (list.size() >= 2) {
				// Drops older entries from the end so only the two newest remain.
				if (onlyLatestTwo) {
					while (list.size() > 2) {
						list.remove(list.size() - 1);
					}
				}

				// Temporary setup.
				byte[] buf = new byte[128 * 1024];

				// Initialize the process.
				String pfile = list.get(list.size() - 1);
				// End time of the previous track in ms, taken as its modification time plus its
				// duration.
				long ped = new File(pfile).lastModified() + getTrackLengthMs(pfile);
				long consolidated = new File(pfile).length();
				FileOutputStream out = null;
				long originalLastModified = (new Date()).getTime();

				// Work with the remaining tracks.
				for (int i = list.size() - 2; i >= 0; i--) {
					String file = list.get(i);			// in order!
					long sd = new File(file).lastModified();
					long ed = sd + getTrackLengthMs(file);
					// Example: maxMsGap 5000, previous end 100000 and next start 103000 give a gap
					// of 3000, so the track is joined if the sizes fit.
					if (sd - ped <= maxMsGap
							&& new File(file).length() + consolidated <= maxByteSize) {
						try {
							// copy this one into the pfile.
							if (out == null) {
								originalLastModified = new File(pfile).lastModified();
								if (!deleteOld) {
									String copy = TrackUtils.generateTrackName(path);
									if (!FileUtils.copyFile(pfile, copy)) {
										// A failed copy is removed and the run not started.
										new File(copy).delete();
										throw new IOException("Cannot copy " + pfile);
									}
									pfile = copy;
								}
								// Opened in append mode, so joined tracks go after the run's first
								// track.
								out = new FileOutputStream(pfile, true);
								// delete the peak information for this track so it will be
								// regenerated.
								(new File(pfile + TrackFileView.PEAK_EXTENSION)).delete();
								// Reset to the size of the file actually being appended to, which
								// is the copy when old tracks are kept.
								consolidated = new File(pfile).length();
								TrackProps.setProp(pfile, TrackProps.TYPE_KEY, TrackProps.TYPE_CONSOLIDATED);
							}
							InputStream in = new FileInputStream(file);
							try {
								int sz;
								while ((sz = in.read(buf)) > 0) {
									out.write(buf, 0, sz);
									consolidated += sz;
								}
							}
							finally {
								in.close();
							}
							// Deleted only after its data has been copied into the run.
							if (deleteOld) {
								TrackUtils.deleteAllTrackFiles(file);
							}
						}
						catch (IOException e) {
							// nothing to do here.
						}
					}
					else {
						if (out != null) {
							// The gap or the size limit ends the current
							// consolidated track.
							try {
								out.close();
							}
							catch (IOException e) {}
							// The run takes the first track's modification time, so it sorts where
							// that track did.
							new File(pfile).setLastModified(originalLastModified);
							out = null;
						}
						// The track that did not fit becomes the first track of the next candidate
						// run.
						pfile = file;
						// The next run's size starts with its first track.
						consolidated = new File(file).length();
					}
					// Advanced for every track, joined or not, so each gap is measured from the
					// track just before it.
					ped = ed;
				}
				// Closes a run still open when the list ends and restores its time the same way.
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException e) {}
					new File(pfile).setLastModified(originalLastModified);
				}
			}
	}
}
