/*
 * Drives the login page end to end under Robolectric: a good login, refused inputs, and the
 * register and forgot-password links. Each test starts the main activity through the shared
 * AppTest helpers and reaches the login page from the scan tab or the side menu's settings entry.
 * It then clicks the real buttons and checks the toasts, the values saved through SharedUtils, the
 * user held by LocalApplication and what PortalServer reports.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviza.cache.SharedUtils;
import com.quaviza.login.LoginActivity;
import com.quaviza.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class LoginTest extends AppTest {

	@Test
	public void goodLoginSavesTheUserAndTheSideMenuShowsIt() {
		MainActivity main = launch();
		login(main, "zhangsan", "123456");

		// A good login toasts success and saves three values: the account, the MD5 of the password
		// rather than the password itself, and the token the portal issued for user 1001.
		assertEquals(app().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan", SharedUtils.getData(app(), "user_account_key", ""));
		assertEquals(MD5.getMD5("123456"), SharedUtils.getData(app(), "user_password_key", ""));
		assertEquals(PortalServer.token("1001"), SharedUtils.getData(app(), "token_key", ""));
		assertEquals("1001", LocalApplication.getInstance().user.getUserId());

		// The side menu is checked only after returning to the main activity, and the nickname is
		// waited for; the mobile number then shows masked, as in 138****5678.
		returnTo(main);
		waitFor("the user in the side menu", () -> "小张".equals(text(main, R.id.id_user_nickname)));
		assertEquals("138****5678", text(main, R.id.id_user_mobile));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		launch().findViewById(R.id.tab_scan).performClick();
		LoginActivity login = next(LoginActivity.class);
		TextView account = (TextView) login.findViewById(R.id.edit_account);
		TextView password = (TextView) login.findViewById(R.id.edit_password);

		// The checks run in order: with both fields empty the account is asked for first, and the
		// password is asked for only once the account is filled.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.input_mobile_number), ShadowToast.getTextOfLatestToast());
		account.setText("zhangsan");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());

		password.setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password reaches the portal, whose refusal text is toasted; the page stays
		// open and no password hash is saved.
		waitForToast("账号不存在或密码错误");
		assertTrue(!login.isFinishing());
		assertEquals("", SharedUtils.getData(app(), "user_password_key", ""));
	}

	@Test
	public void registerAndForgotPasswordOpenTheirPages() {
		MainActivity main = launch();
		main.findViewById(R.id.id_user_settings).performClick();
		LoginActivity login = next(LoginActivity.class);

		login.findViewById(R.id.btn_register).performClick();
		// Register opens a dialog holding a two-item list: item 0 leads to the register page and
		// item 1 to the specialty page.
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(2, items.getCount());
		shadowOf(items).performItemClick(0);
		WebViewActivity register = next(WebViewActivity.class);
		assertTrue(loadedUrl(register).startsWith("https://www.volunteer.example/MobileApp/Register?mobile="));
		WebView web = (WebView) register.findViewById(R.id.webview);
		assertNotNull(shadowOf(web).getJavascriptInterface("LaunchJs")); // the page tells the app when it is done
		// A link to another host is handed out by intent, and the register page stays the last URL
		// loaded in the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.elsewhere.example/");
		assertEquals("https://www.elsewhere.example/", nextIntent().getDataString()); // another site opens in the browser
		assertTrue(loadedUrl(register).startsWith("https://www.volunteer.example/MobileApp/Register?mobile="));

		login.findViewById(R.id.btn_register).performClick();
		shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
		assertTrue(loadedUrl(next(WebViewActivity.class)).startsWith("https://www.volunteer.example/MobileApp/Specialty?mobile="));

		login.findViewById(R.id.btn_forget_password).performClick();
		// Forgot password loads its page with no query string at all.
		assertEquals("https://www.volunteer.example/MobileApp/ForgetPassword", loadedUrl(next(WebViewActivity.class)));
	}

	/**
	 * Reads the last URL given to the activity's WebView, through its Robolectric shadow.
	 */
	private static String loadedUrl(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
