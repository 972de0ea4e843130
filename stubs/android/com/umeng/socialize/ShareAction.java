// Stand-in for the Umeng share SDK's share action: a list-dialog share board, and sharing through the system's ACTION_SEND.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class ShareAction {

	private static final String[] NAMES = { "微信", "微信朋友圈", "QQ", "QQ空间" };

	private final Activity activity;
	private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
	private UMShareListener[] listeners = {};
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listeners = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	/**
	 * A plain text list dialog stands in for Umeng's share board of platform icons.
	 */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = NAMES[displayList[i].ordinal()];
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (boardListener != null) {
					SHARE_MEDIA chosen = displayList[which];
					boardListener.onclick(new SnsPlatform(chosen, NAMES[chosen.ordinal()]), chosen);
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				for (UMShareListener listener : new LinkedHashSet<UMShareListener>(Arrays.asList(listeners))) {
					if (listener != null) {
						listener.onCancel(null);
					}
				}
			}
		}).show();
	}

	/**
	 * The platform only names the target in callbacks: the stub hands text and URL to any
	 * ACTION_SEND app and drops the withMedia image, whereas Umeng sends the content, image
	 * included, to that platform.
	 */
	public void share() {
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { text, targetUrl }) {
			if (part != null) {
				body.append(body.length() > 0 ? " " : "").append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			if (callback != null) {
				callback.onError(platform, new ActivityNotFoundException("no activity to share to " + platform));
			}
			return;
		}
		UMShareAPI.get(activity).started(platform, callback);
		activity.startActivityForResult(intent, UMShareAPI.REQUEST_CODE);
	}
}
