// Stand-in for the Umeng share SDK's image: names a drawable resource to go with a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final Context context;
	private final int resId;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
}
