// Stand-in for the Pgyer update SDK's listener: told whether a newer release exists; parses its JSON and opens its download URL.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return new AppBean(json.getString(PgyUpdateManager.KEY_VERSION_NAME), json.getString(PgyUpdateManager.KEY_DOWNLOAD_URL));
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a release description: " + result, e);
		}
	}

	/**
	 * Opens the URL in a viewing app; Pgyer downloads the package itself.
	 */
	public static void startDownloadTask(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
