/*
 * Stores per-track key/value properties in a ".prop" file beside the audio file, as a serialized
 * HashMap, and caches them in memory by file name under one lock. getProps loads a file on first
 * request and caches the result, using an empty map when the file is missing or unreadable.
 * putProps replaces the cached map and then rewrites or deletes the file. Callers get the cached
 * map itself, so changes made to it are visible to other callers even before they are saved.
 */
package com.norvevex.android.games.babbler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class TrackProps {
	// Intended public API for keys into the property storage.
	public static final String PROPS_EXTENSION = ".prop";

	public static final String TYPE_KEY = "TYPE";
	public static final String TYPE_AUTORECORDED = "AUTORECORDED";
	public static final String TYPE_CONSOLIDATED = "CONSOLIDATED";

	public static final String LABEL_KEY = "LABEL";

	// A quick utility method to get the label, or if that's
	// not filled in, the default name (filename).
	public static String getTrackName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String lbl = (String)getProps(fileName).get(TrackProps.LABEL_KEY);
		// An empty label counts as none; the fallback is the base name, so "/s/tk_5.raw" gives
		// "tk_5.raw".
		if (lbl == null || lbl.length() == 0) {
			File f = new File(fileName);
			lbl = f.getName();
		}
		return lbl;
	}

	// A quick utility method to tell if this is a consolidated track or not.
	public static boolean isTrackConsolidated(String fileName) {
		boolean yes = false;
		if (fileName != null) {
			String type = (String)getProps(fileName).get(TrackProps.TYPE_KEY);
			if (type != null && type.equals(TrackProps.TYPE_CONSOLIDATED)) {
				yes = true;
			}
		}
		return yes;
	}

	public static class Data extends HashMap<String, Object> {
		/**
		 * A fixed version id, so the files written by putProps deserialize as this class when read
		 * back.
		 */
		private static final long serialVersionUID = 8702201333703392829L;
	};
	private static Object m_Sync = new Object();
	private static HashMap<String, Data> m_Files = new HashMap<String, Data>();

	public static Data getProps(String fileName) {
		synchronized (m_Sync) {
			Data o = m_Files.get(fileName);
			if (o == null) {
				String pfname = fileName + PROPS_EXTENSION;
				if ((new File(pfname)).exists()) {
					try {
						ObjectInputStream ois = new ObjectInputStream(new FileInputStream(pfname));
						try {
							o = (Data)ois.readObject();
						}
						finally {
							ois.close();
						}
					}
					catch(Throwable e) {
						o = new Data();		// instance with no content.
					}
				}
				else {
					o = new Data();
				}
				m_Files.put(fileName, o);
			}
			return o;
		}
	}

	public static boolean putProps(String fileName, Data data) {
		synchronized (m_Sync) {
			// A null map is cached as null, so the next getProps finds no entry and reloads from
			// disk; after the delete that yields an empty map.
			m_Files.put(fileName, data);

			boolean result = false;
			String pfname = fileName + PROPS_EXTENSION;
			if (data == null) {
				result = (new File(pfname)).delete();
			}
			else {
				try {
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(pfname));
					try {
						oos.writeObject(data);
						result = true;
					}
					finally {
						oos.close();
					}
				}
				catch(Throwable e) {
					result = false;
				}
			}
			return result;
		}
	}

	public static boolean setProp(String fileName, String key, Object value) {
		Data props = getProps(fileName);
		// Changes the cached map before writing, so the change stays in memory even if the write
		// fails.
		props.put(key, value);
		return putProps(fileName, props);
	}

	public static boolean purgeCachedProps(String fileName) {
		synchronized (m_Sync) {
			// True only when an entry was cached. The next getProps reads the file again.
			return (m_Files.remove(fileName) != null);
		}
	}
}
