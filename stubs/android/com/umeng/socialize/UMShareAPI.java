// Stand-in for the Umeng share SDK's entry point: routes the result of a started share back to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	static final int REQUEST_CODE = 0x5348;

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	private SHARE_MEDIA pendingPlatform;
	private UMShareListener pendingListener;
	private boolean pending;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	void started(SHARE_MEDIA platform, UMShareListener listener) {
		pending = true;
		pendingPlatform = platform;
		pendingListener = listener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || !pending) {
			return;
		}
		UMShareListener listener = pendingListener;
		pending = false;
		pendingListener = null;
		if (listener == null) {
			return;
		}
		// Non-OK results all go to onCancel here; the Umeng SDK reports failed shares through
		// onError instead.
		if (resultCode == Activity.RESULT_OK) {
			listener.onResult(pendingPlatform);
		} else {
			listener.onCancel(pendingPlatform);
		}
	}
}
