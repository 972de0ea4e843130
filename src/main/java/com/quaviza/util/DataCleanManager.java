/*
 * Reports the size of the app's internal cache folder and, when present, the external one, and
 * clears them. Both jobs walk the tree recursively, and the size is formatted as short text for
 * display.
 */
package com.quaviza.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 * 
 */
public class DataCleanManager {

	/**
	 * Size of the internal cache dir plus the external one when there is one.
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir != null) {
			size += getFolderSize(externalCacheDir);
		}
		return getFormatSize(size);
	}

	/**
	 * Deletes what is inside the cache dirs; the dirs themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir != null) {
			deleteContents(externalCacheDir);
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			// Children go first, so a folder is empty by the time its own delete runs.
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		// listFiles gives null for a plain file, whose length is its size; folder entries
		// themselves add nothing.
		if (files == null) return file.length();
		long size = 0;
		for (File child : files) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Under 1KB gives "0K"; larger sizes get one decimal, as in "12.5KB", "1.2MB", "1.5GB".
	 */
	private static String getFormatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			// Example: 1536 bytes gives kb = 1.5 and "1.5KB", while 1023 bytes gives "0K".
			return String.format("%.1fKB", kb);
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return String.format("%.1fMB", mb);
		}
		return String.format("%.1fGB", gb);
	}
}
