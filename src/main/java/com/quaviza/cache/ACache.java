/*
 * Keeps one string per key as a UTF-8 file in a cache folder, with JSON arrays written as their
 * text and parsed back on read. Read and write failures are printed and become null or a skipped
 * write, so callers only ever see a value or null.
 */
package com.quaviza.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件缓存，每个key一个文件
 * 
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * The files live in the "ACache" folder of the app's cache dir, so clearing the cache removes
	 * them.
	 */
	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		// The folder is made again here because clearing the cache deletes it.
		cacheDir.mkdirs();
		try {
			// The whole file is replaced, and the key is used as the file name as it stands.
			Files.write(new File(cacheDir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/**
	 * null when nothing is stored under key.
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) return null;
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * null when nothing is stored under key or it is not a JSON array.
	 */
	public JSONArray getAsJSONArray(String key) {
		String str = getAsString(key);
		if (str == null) return null;
		try {
			// Stored text that is valid JSON but not an array also lands here and gives null.
			return new JSONArray(str);
		} catch (JSONException e) {
			return null;
		}
	}
}
