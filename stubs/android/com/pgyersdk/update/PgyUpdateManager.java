// Stand-in for the Pgyer update service: compares the installed versionName with the release published to it and answers on the main thread (unless unregistered first).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {

	static final String KEY_VERSION_NAME = "versionName";
	static final String KEY_DOWNLOAD_URL = "downloadURL";

	private static String publishedVersion;
	private static String publishedUrl;
	private static Handler handler;
	private static Runnable pending;

	public static synchronized void publish(String versionName, String downloadUrl) {
		publishedVersion = versionName;
		publishedUrl = downloadUrl;
	}

	/**
	 * No network request is made: the answer compares the installed versionName with the release
	 * last set by publish, whereas Pgyer asks its service for the latest release.
	 */
	public static void register(final Activity activity, final UpdateManagerListener listener) {
		final String version;
		final String url;
		synchronized (PgyUpdateManager.class) {
			version = publishedVersion;
			url = publishedUrl;
		}
		handler = new Handler(Looper.getMainLooper());
		pending = new Runnable() {

			@Override
			public void run() {
				pending = null;
				String installed;
				try {
					installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					installed = null;
				}
				if (version == null || compare(version, installed) <= 0) {
					listener.onNoUpdateAvailable();
					return;
				}
				try {
					listener.onUpdateAvailable(new JSONObject().put(KEY_VERSION_NAME, version).put(KEY_DOWNLOAD_URL, url).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		handler.post(pending);
	}

	/** Drops the answer to the last register when it has not been given yet. */
	public static void unregister() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long number(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
