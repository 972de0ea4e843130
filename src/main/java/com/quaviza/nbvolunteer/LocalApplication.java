/*
 * Holds app-wide state: an HttpUtils client, the User loaded from storage, and the screen size.
 * All of it is set up in onCreate, which also stores the instance that getInstance returns.
 */
package com.quaviza.nbvolunteer;

import android.app.Application;
import android.util.DisplayMetrics;

import com.quaviza.http.HttpUtils;
import com.quaviza.model.User;
import com.umeng.socialize.PlatformConfig;

/**
 * App对象
 * 
 */
public class LocalApplication extends Application {

	private static LocalApplication instance;
	public int screenW = 0;
	public int screenH = 0;
	public HttpUtils httpUtils;
	public User user;

	public static LocalApplication getInstance() {
		if (instance == null) {
			instance = new LocalApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpUtils = new HttpUtils(this);
		// The token is loaded before the profile; if no profile is stored, initUser's call to
		// clearUser resets the in-memory token to "".
		user = new User(this);
		// 获取Cache中的用户Token
		user.initUserToken();
		// 获取Cache中的User
		user.initUser();

		// 开发者需要配置第三方平台的key及对应的Scheme
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		instance = this;
		
		//屏幕宽、高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel sizes are read once at startup, in the orientation current at that time, and are
		// not updated later.
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}
}
