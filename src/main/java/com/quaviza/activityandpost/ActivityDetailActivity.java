/*
 * Shows one volunteer activity or post in a WebView, chosen by the from_page and activity_id
 * extras of the launching intent. onCreate must set the title before building the URL, because
 * setActionBarTitle may switch baseUrl to the posts prefix, and buildUrl reads it. Links on the
 * portal host stay inside the WebView, which exposes JavaScriptObject to its pages; every other
 * link goes to an external viewer. The menu item opens organization details, and Back walks the
 * web history before closing the screen.
 */
package com.quaviza.activityandpost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaviza.http.HttpAPI;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.JavaScriptObject;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.organization.OrganizationDetailActivity;
import com.quaviza.util.MD5;

public class ActivityDetailActivity extends BaseActivity {
    private WebView webView;
    /**
     * Starts as the activity-detail prefix and is replaced by the posts prefix for any non-zero
     * from_page; only buildUrl reads it.
     */
    private String baseUrl = HttpAPI.ACTIVITY_DETAIL_PREFIX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail_layout);
        Bundle bundle = getIntent().getExtras();
        // A missing from_page extra counts as 0, the activity case that ActivityFragment always
        // sends.
        setActionBarTitle(bundle.getInt("from_page", 0));
        initView();
        webView.loadUrl(buildUrl(bundle.getString("activity_id")));
    }

    private void setActionBarTitle(int fromPage) {
        if (fromPage == 0) {
            setActionTitle(R.string.activity_detail);
        } else {
            setActionTitle(R.string.post_detail);
            baseUrl = HttpAPI.QUARTERS_DETAIL_PREFIX;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webView = (WebView) findViewById(R.id.activity_detail_webview);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.activity_detail_progress);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page load fetch fresh content from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 100 hides the bar, and any lower value shows it again, so each new
                // navigation brings the bar back.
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the portal's own pages open here, with the bridge; any other link goes to the browser
                if (url.startsWith(HttpAPI.BaseIP + "/")) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true stops the WebView from loading the URL itself; only the explicit
                // loadUrl above loads a page in place.
                return true;
            }
        });
        // Pages loaded in this WebView can call JavaScriptObject's exposed methods through the
        // global name LaunchJs.
        webView.addJavascriptInterface(new JavaScriptObject(this), "LaunchJs");
    }

    private String buildUrl(String activityId) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The mobile value is the millisecond timestamp followed directly by the MD5 of that
        // timestamp joined with a constant, so each call yields a new value. Only the name is
        // URI-encoded; the other user fields are appended as returned, and a null activityId
        // becomes the text "null".
        return baseUrl + "mobile=" + timestamp + MD5.getMD5(timestamp + "SIGN_SALT_PLACEHOLDER") + "&s=1"
                + "&userid=" + LocalApplication.getInstance().user.getUserId()
                + "&islogin=" + isUserLogined()
                + "&phonenumber=" + LocalApplication.getInstance().user.getMobile()
                + "&name=" + Uri.encode(LocalApplication.getInstance().user.getName())
                + "&identity=" + LocalApplication.getInstance().user.getIdNum()
                + "&activityid=" + activityId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_team_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_team_menu gets extra handling; every item still reaches the superclass.
        switch (item.getItemId()) {
            case R.id.action_team_menu:
                goOrganization();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 跳转到组织详情页面
    private void goOrganization() {
        Intent intent = new Intent();
        intent.setClass(ActivityDetailActivity.this, OrganizationDetailActivity.class);
        // Copies this screen's activity_id extra under the organization_id key.
        intent.putExtra("organization_id", getIntent().getStringExtra("activity_id"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the screen only when none
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
