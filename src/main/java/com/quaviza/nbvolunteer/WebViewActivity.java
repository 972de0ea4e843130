/*
 * Shows a web page chosen by the pageId extra in a WebView with JavaScript on, a progress bar, and
 * back navigation through page history. initData must run first in onCreate, since it sets both
 * the URL and the title that the rest of onCreate uses. Links on the portal base address stay in
 * the view while others go to an external app, and the JavaScript bridge is added only when the
 * starting URL is on that base.
 */
package com.quaviza.nbvolunteer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaviza.http.HttpAPI;
import com.quaviza.util.MD5;

public class WebViewActivity extends BaseActivity {
	private WebView webDisplay;
	/**
	 * Stays empty for an unknown pageId. An empty URL does not start with the base address, so no
	 * bridge is attached.
	 */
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
				// At 100 the bar hides. Any lower value shows it again and sets the progress, so a
				// new page load brings it back.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != bar.getVisibility()) {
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
				// only the portal's own pages open here; any other link goes to the browser
				if (url.startsWith(HttpAPI.BaseIP + "/")) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true means the WebView never navigates by itself; each link is either
				// loaded explicitly or handed off.
				return true;
			}
		});
		// the bridge is only for the portal's own pages
		if (url.startsWith(HttpAPI.BaseIP + "/")) {
			webDisplay.addJavascriptInterface(new JavaScriptObject(this), "LaunchJs");
		}
		webDisplay.loadUrl(url);
	}

	private void initData() {
		Intent intent = getIntent();
		// pageId defaults to 0 when absent, and a value matching no case leaves url and title
		// empty.
		int pageId = intent.getIntExtra("pageId", 0);
		// Each signed URL puts, right after "mobile=", the current millisecond time followed by
		// the MD5 of that time joined with a fixed suffix.
		String timeSamp = String.valueOf(System.currentTimeMillis());
		switch (pageId) {
		case HttpAPI.PAGE_REGISTER: {
			actionBarTitle = getString(R.string.register_normal_volunteers);
			url = HttpAPI.REGISTER + "mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1";
			break;
		}
		case HttpAPI.PAGE_VOLUNTEER_RANKING: {
			actionBarTitle = getString(R.string.ranking);
			// The islogin parameter is the boolean from isUserLogined, appended as the text true
			// or false.
			url = HttpAPI.VOLUNTEER_RANKING + "mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1&userid=" + LocalApplication.getInstance().user.getUserId()
					+"&islogin="+isUserLogined();
			break;
		}
		// News, other and FAQ pages take both the title and the address straight from the intent
		// extras.
		case HttpAPI.PAGE_NEWS:
		case HttpAPI.PAGE_OTHER: {
			actionBarTitle = intent.getStringExtra("title");
			url = intent.getStringExtra("web_address");
			break;
		}
		case HttpAPI.PAGE_FAQ: {
			actionBarTitle = intent.getStringExtra("title");
			url = intent.getStringExtra("web_address");
			break;
		}
		case HttpAPI.PAGE_FIND_PASSWORD:{
			actionBarTitle = getString(R.string.find_password);
			url = HttpAPI.FIND_PASSWORD;
			break;
		}
		case HttpAPI.PAGE_MODIFY_PHONE:{
			actionBarTitle = getString(R.string.modify_phonenum);
			url = HttpAPI.MODIFIY_PHONE;
			break;
		}
		case HttpAPI.PAGE_AUTH_PROFESSION: {
			actionBarTitle = getString(R.string.ask_profession_volunteers);
			url = HttpAPI.REGISTER_AUTH_PROFESSION + "mobile="
					+ timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1&UserId=" + LocalApplication.getInstance().user.getUserId();
			break;
		}
		case HttpAPI.PAGE_SPECIALTY: {
			actionBarTitle = getString(R.string.register_profession_volunteers);
			// Unlike the other cases, this URL is built from BaseIP plus the path and adds the "?"
			// itself.
			url = HttpAPI.BaseIP + HttpAPI.SPECIALTY
					+ "?mobile=" + timeSamp
					+ MD5.getMD5(timeSamp + "YOUR_SIGN_SALT")
					+ "&s=1";
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through page history first and only closes the screen when the WebView has no
		// history left.
		if (webDisplay.canGoBack()) {
			webDisplay.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
