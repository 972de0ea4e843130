/*
 * Opens one organization's detail page in a WebView. The URL joins the team-detail prefix, a
 * timestamp followed by the MD5 of that timestamp plus a fixed string, and the organization_id
 * extra sent by the list screen. The page is loaded with JavaScript on, caching off and a native
 * object exposed to it as "LaunchJs", while a progress bar tracks loading. setActionBarTitle must
 * run before initView, because initView loads baseUrl.
 */
package com.quaviza.organization;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quaviza.http.HttpAPI;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.JavaScriptObject;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.MD5;

public class OrganizationDetailActivity extends BaseActivity {

	private String baseUrl = "";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_detail_layout);

		setActionBarTitle();
		initView();
	}

	/**
	 * 设置标题、浏览器地址
	 */
	private void setActionBarTitle() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		setActionTitle(R.string.organization_detail);
		// The launching intent must carry extras with "organization_id", since getExtras() is
		// dereferenced directly.
		baseUrl = HttpAPI.TEAM_DETAIL_PREFIX + "mobile=" + timestamp + MD5.getMD5(timestamp + "YOUR_MD5_SALT") + "&s=1&teamid="
				+ getIntent().getExtras().getString("organization_id");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.organization_detail_webview);
		// 进度条
		final ProgressBar bar = (ProgressBar) findViewById(R.id.organization_detail_progress);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and any lower value shows it again, so a later
				// navigation inside the page shows progress again.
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
		webView.addJavascriptInterface(new JavaScriptObject(this), "LaunchJs");
		webView.loadUrl(baseUrl);
	}
}
