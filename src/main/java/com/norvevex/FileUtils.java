/*
 * Static file-system helpers: listing the immediate subdirectories of a path, formatting byte
 * counts as readable sizes, deleting a directory tree recursively, and copying a file. Both
 * name-listing methods build on getSubDirectoryFiles, so a missing or unlistable path gives them
 * an empty array or list rather than null. copyFile wraps copyFileChecked and turns any
 * IOException into a false result.
 */
package com.norvevex;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	public static File[] getSubDirectoryFiles(String path) {
		File root = new File(path);
		// A path that is not a directory or cannot be listed gives an empty result.
		File[] result = root.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		return result == null ? new File[0] : result;
	}

	public static String[] getSubDirectoryNames(String path) {
		File[] dirFiles = getSubDirectoryFiles(path);
		final String[] result = new String[dirFiles.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = dirFiles[i].getName();
		}
		return result;
	}

	public static List<String> getSubDirectoryNameList(String path) {
		File[] dirFiles = getSubDirectoryFiles(path);
		final List<String> result = new ArrayList<String>(dirFiles.length);
		for (int i = 0; i < dirFiles.length; ++i) {
			result.add(dirFiles[i].getName());
		}
		return result;
	}

	/**
	 * Picks the largest 1024-based unit the size reaches, for example 1536 gives 1.50 kb with
	 * decimals and 2 kb without, while 512 gives 512 b. Formatting uses the default locale, so the
	 * decimal separator may vary.
	 */
	public static String byteSizeToString(long size, boolean decimals) {
		String result;
		final String fmt = decimals ? "%.2f" : "%.0f";
		if (size < 1024) {
			result = String.valueOf(size) + " b";
		} else if (size < 1048576) {
			result = String.format(fmt, ((double) size) / 1024) + " kb";
		} else if (size < 1073741824) {
			result = String.format(fmt, ((double) size) / 1048576) + " mb";
		} else {
			result = String.format(fmt, ((double) size) / 1073741824) + " gb";
		}
		return result;
	}

	public static boolean deleteDirWithAllContents(String dirPath) {
		return deleteDirWithAllContents(new File(dirPath));
	}

	/**
	 * Returns true when the path does not exist, and false for null or for an existing path that
	 * is not a directory. It stops at the first child that fails to delete, and anything already
	 * removed stays gone. An empty directory is simply deleted.
	 */
	public static boolean deleteDirWithAllContents(File dir) {
		boolean result = false;
		if (dir != null) {
			if (!dir.exists()) {
				result = true;
			} else if (dir.isDirectory()) { // Only do for directories
				String[] children = dir.list();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						File child = new File(dir, children[i]);
						if (child.isDirectory()) { // Do a recursive kill
							result = deleteDirWithAllContents(child);
							if (!result)
								return result;
						} else { // Delete a file
							result = child.delete();
							if (!result)
								return result;
						}
					}
				}
				result = dir.delete(); // On the way out we delete the
				// actual directory
			}
		}
		return result;
	}

	/**
	 * Any existing destination file is overwritten. The data is copied in 8 KB chunks until read
	 * reports the end of the stream.
	 */
	public static void copyFileChecked(String srcPath, String dstPath) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		OutputStream out;
		try {
			out = new FileOutputStream(dstPath);
		} catch (IOException e) {
			// The input is closed when the output cannot be opened.
			in.close();
			throw e;
		}

		try {
			final int BUFFER_SIZE = 8 * 1024;
			byte[] buf = new byte[BUFFER_SIZE];
			int sz;
			while ((sz = in.read(buf)) > 0) {
				out.write(buf, 0, sz);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * A missing source file also ends here as false, because FileNotFoundException is an
	 * IOException.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		boolean result = false;
		try {
			copyFileChecked(srcPath, dstPath);
			result = true;
		} catch (IOException e) {
			// Do nothing
		}
		return result;
	}

}
