// Stand-in for the Umeng share SDK's platform keys: keeps the WeChat and QQ app keys the app registers.
package com.umeng.socialize;

public class PlatformConfig {

	static String weixinId;
	static String weixinSecret;
	static String qqZoneId;
	static String qqZoneKey;

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}

	public static void setQQZone(String id, String key) {
		qqZoneId = id;
		qqZoneKey = key;
	}
}
