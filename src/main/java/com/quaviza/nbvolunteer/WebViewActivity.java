package com.quaviza.nbvolunteer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaviza.util.MD5;

public class WebViewActivity extends BaseActivity {
	private WebView webDisplay;
	private String url = "";
	private String actionBarTitle = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		initData();
		setActionTitle(actionBarTitle);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.webview_progress);

		webDisplay = (WebView) findViewById(R.id.webview);
		WebSettings settings = webDisplay.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);

		webDisplay.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webDisplay.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webDisplay.addJavascriptInterface(new JavaScriptObject(this), "LaunchJs");
		webDisplay.loadUrl(url);
	}

	private void initData() {
		Intent intent = getIntent();
		int pageId = intent.getIntExtra("pageId", 0);
		String timeSamp = String.valueOf(System.currentTimeMillis());
		switch (pageId) {
		case 0: {
			actionBarTitle = getString(R.string.register_normal_volunteers);
			url = "http://www.portal.example/MobileApp/Register?mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1";
			break;
		}
		case 1: {
			actionBarTitle = getString(R.string.ranking);
			url = "http://www.portal.example/MobileApp/VolunteerRanking?mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1&userid=" + LocalApplication.getInstance().user.getUserId()
					+"&islogin="+isUserLogined();
			break;
		}
		case 2:
		case 3: {
			actionBarTitle = intent.getStringExtra("title");
			url = intent.getStringExtra("web_address");
			break;
		}
		case 4: {
			actionBarTitle = intent.getStringExtra("title");
			url = intent.getStringExtra("web_address");
			break;
		}
		case 5:{
			actionBarTitle = getString(R.string.find_password);
			url = "http://www.portal.example/MobileApp/ForgetPassword";
			break;
		}
		case 6:{
			actionBarTitle = getString(R.string.modify_phonenum);
			url = "http://www.portal.example/MobileApp/ModifyPhone";
			break;
		}
		case 7: {
			actionBarTitle = getString(R.string.ask_profession_volunteers);
			url = "http://www.portal.example/MobileApp/AuthProfession?mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1&UserId=" + LocalApplication.getInstance().user.getUserId();
			break;
		}
		case 8: {
			actionBarTitle = getString(R.string.register_profession_volunteers);
			url = "http://www.portal.example/MobileApp/Specialty"
					+ "?mobile=" + timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1";
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		if (webDisplay.canGoBack()) {
			webDisplay.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
