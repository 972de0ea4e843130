/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface, using the wrapped
 * Activity to show toasts, finish, and start the login screen.
 */
package com.quaviza.nbvolunteer;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptObject {

	Activity activity;

	public JavaScriptObject(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void finishActivity() {
		Toast.makeText(activity, "注册成功，请登陆", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
	
	@JavascriptInterface
	public String LaunchAllowSign() throws JSONException {
		JSONObject json = new JSONObject();
		String result;
		if(isUserLogined()){
			json.put("RetCode", HttpAPI.RESPONSE_OK);
			json.put("RetMsg", "");
			json.put("UserId", LocalApplication.getInstance().user.getUserId());
			result = json.toString();
		}else{
			goLogin();
			json.put("RetCode", "00005");
			json.put("RetMsg", "");
			json.put("UserId", "");
			result = json.toString();
		}
		return result;
	}
	
	private void goLogin() {
		Intent i = new Intent();
		i.setClass(activity, LoginActivity.class);
		activity.startActivity(i);
	}

	/**
	 * Same stored-credential test as BaseActivity.isUserLogined.
	 */
	private boolean isUserLogined() {
		String userName = SharedUtils.getData(activity, "user_account_key", "").toString();
		String password = SharedUtils.getData(activity, "user_password_key", "").toString();

		if (userName.isEmpty() || password.isEmpty() || password.equals("")) {
			return false;
		} else {
			return true;
		}
	}
}
