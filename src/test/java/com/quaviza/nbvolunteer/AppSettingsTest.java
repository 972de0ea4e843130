package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pgyersdk.update.PgyUpdateManager;
import com.quaviza.cache.ACache;
import com.quaviza.cache.SharedUtils;
import com.quaviza.login.LoginActivity;
import com.quaviza.settings.AboutActivity;
import com.quaviza.settings.AppSettingsActivity;
import com.quaviza.settings.FeedbackActivity;
import com.quaviza.util.DataCleanManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class AppSettingsTest extends AppTest {

	private static AppSettingsActivity settings(MainActivity main) {
		main.findViewById(R.id.app_settings).performClick();
		return next(AppSettingsActivity.class);
	}

	@Test
	public void cleanCacheEmptiesTheHomeCacheAndShowsTheNewSize() {
		MainActivity main = launch();
		waitFor("the home feed cached", () -> ACache.get(app()).getAsJSONArray("homeadvkey") != null);
		AppSettingsActivity settings = settings(main);
		String before = text(settings, R.id.cache_size);
		assertEquals(DataCleanManager.getTotalCacheSize(app()), before);
		assertNotEquals("0K", before);

		settings.findViewById(R.id.clean_cache).performClick();
		assertEquals("0K", text(settings, R.id.cache_size));
		assertNull(ACache.get(app()).getAsJSONArray("homeadvkey"));
		assertNull(ACache.get(app()).getAsJSONArray("homestationcollectkey"));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheSite() {
		settings(launch()).findViewById(R.id.about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals("当前版本:1.4.0", text(about, R.id.app_version));

		about.findViewById(R.id.id_web_address).performClick();
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.volunteer-portal.example", browser.getDataString());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAsksForLoginWithAStaleTokenAndIsStored() throws Exception {
		MainActivity main = launch();
		login(main, "zhangsan", "123456");
		returnTo(main);
		settings(main).findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		TextView content = (TextView) feedback.findViewById(R.id.feedback);

		content.setText("   ");
		shadowOf(feedback).clickMenuItem(R.id.action_confirm);
		assertEquals(feedback.getString(R.string.input_feedback_msg), ShadowToast.getTextOfLatestToast());

		SharedUtils.saveData(app(), "token_key", "stale");
		LocalApplication.getInstance().user.setToken("stale");
		content.setText("报名页面打不开");
		shadowOf(feedback).clickMenuItem(R.id.action_confirm);
		Activity login = next(LoginActivity.class);
		assertEquals(0, PortalServer.suggestions().length());
		((TextView) login.findViewById(R.id.edit_account)).setText("zhangsan");
		((TextView) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", login::isFinishing);

		shadowOf(feedback).clickMenuItem(R.id.action_confirm);
		waitForToast("反馈成功");
		assertTrue(feedback.isFinishing());
		JSONObject stored = PortalServer.suggestions().getJSONObject(0);
		assertEquals("1001", stored.getString("UserId"));
		assertEquals("报名页面打不开", stored.getString("Content"));
		assertEquals(1, PortalServer.suggestions().length());
	}

	@Test
	public void moreQuestionsOpensTheFaqPage() {
		settings(launch()).findViewById(R.id.more_question).performClick();
		WebViewActivity page = next(WebViewActivity.class);
		assertEquals("常见问题", ((TextView) page.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals("https://www.volunteer.example/MobileApp/FAQ",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void checkForUpdatesSaysLatestThenOffersAPublishedRelease() {
		AppSettingsActivity settings = settings(launch());
		settings.findViewById(R.id.check_updates).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(texts(progress.getWindow().getDecorView()).contains("正在检查更新..."));
		waitForToast("已经是最新版本");
		assertFalse(progress.isShowing());

		try {
			PgyUpdateManager.publish("1.4.1", "http://download.volunteer-portal.example/app-1.4.1.apk");
			settings.findViewById(R.id.check_updates).performClick();
			idle();
			Dialog update = ShadowDialog.getLatestDialog();
			View root = update.getWindow().getDecorView();
			assertTrue(texts(root).containsAll(List.of("更新提示", "发现新版本，是否立即更新？", "取消")));
			button(root, "确定").performClick();
			Intent download = nextIntent();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://download.volunteer-portal.example/app-1.4.1.apk", download.getDataString());
			assertFalse(update.isShowing());
		} finally {
			PgyUpdateManager.publish(null, null);
		}
	}
}
