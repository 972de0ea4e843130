/*
 * Wraps SharedPreferences so callers can store and read values without naming their type: the
 * runtime class of the value or default picks the typed call. The short forms use the "share_data"
 * file, and the long forms use a named file, such as a per-user one. JSON objects and arrays are
 * read back from stored strings, and a bitmap can be turned into Base64 text.
 */
package com.quaviza.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences工具类
 * 
 */
public class SharedUtils {

	/**
	 * The file used by the forms without a file name.
	 */
	private static final String FILE_NAME = "share_data";

	public static Object getData(Context context, String key, Object defValue) {
		return getData(context, FILE_NAME, key, defValue);
	}

	/**
	 * The stored value is read as the type of defValue; any other type of defValue is returned
	 * as it is.
	 */
	public static Object getData(Context context, String fileName, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The default also fixes the result type, which callers cast: a default of 0 gives an
		// Integer, 0L a Long. SharedPreferences throws ClassCastException when the key holds
		// another type, so reads must use the type the value was saved with.
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		return defValue;
	}

	public static void saveData(Context context, String key, Object value) {
		saveData(context, FILE_NAME, key, value);
	}

	/**
	 * Any value that is not a String, Integer, Boolean, Long or Float is stored as its toString().
	 */
	public static void saveData(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// A null value falls here and is stored as the text "null"; a Double such as 1.5 is
			// stored as "1.5".
			editor.putString(key, String.valueOf(value));
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public static void removeData(Context context, String key) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	/**
	 * null when the key is absent or its string is not a JSON object.
	 */
	public static JSONObject getJsonObject(Context context, String key) {
		// The empty default lets a missing key be told apart, so it returns null.
		String str = (String) getData(context, key, "");
		try {
			return str.isEmpty() ? null : new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * null when the key is absent or its string is not a JSON array.
	 */
	public static JSONArray getJsonArray(Context context, String key) {
		String str = (String) getData(context, key, "");
		try {
			return str.isEmpty() ? null : new JSONArray(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * bitmap转为base64(JPEG, NO_WRAP)
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
