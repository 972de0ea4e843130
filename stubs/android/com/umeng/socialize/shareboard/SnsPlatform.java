// Stand-in for the Umeng share SDK's share-board entry: a platform and the name shown for it.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

	public final SHARE_MEDIA platform;
	public final String name;

	public SnsPlatform(SHARE_MEDIA platform, String name) {
		this.platform = platform;
		this.name = name;
	}
}
