/*
 * Exercises the user side of the app: the side menu's user panel, its ranking, profession, share
 * and settings entries, and the settings pages for photo, nickname, real name, ID number, phone
 * and password. Tests log in as zhangsan (user 1001) or lisi through AppTest and click the real
 * views. Activity results are fed back through Robolectric's ShadowActivity. Each test then
 * compares the screen, the SharedUtils storage, LocalApplication's user and the records
 * PortalServer keeps. The private helpers at the end open pages, fill forms and write the images
 * that the camera and crop steps are expected to leave behind.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviza.cache.SharedUtils;
import com.quaviza.login.LoginActivity;
import com.quaviza.settings.PwdChangeActivity;
import com.quaviza.settings.UserInfoModifyActivity;
import com.quaviza.settings.UserSettingsActivity;
import com.quaviza.util.MD5;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class PersonalCenterTest extends AppTest {

	@Test
	public void sideMenuShowsTheUserAndRefreshesItOnResume() {
		MainActivity main = openMenu(launch());
		// Logged out, the panel shows the login prompt and zero hours in all three service
		// counters, offers profession registration, and hides the mobile and score rows.
		assertEquals(Arrays.asList("点击登陆", "0", "0", "0"), Arrays.asList(text(main, R.id.id_user_nickname),
				text(main, R.id.id_workservicetime), text(main, R.id.id_retireservicetime), text(main, R.id.id_schoolservicetime)));
		assertTrue(main.findViewById(R.id.id_register_profession).isShown());
		assertFalse(main.findViewById(R.id.id_user_mobile).isShown() || main.findViewById(R.id.id_score).isShown());

		login(main, "lisi", "abc123");
		LocalApplication.getInstance().user.setUserName("旧昵称"); // a stale copy, which GetUserInfo replaces
		returnTo(main);
		// Waiting for lisi's own nickname shows the panel was refreshed on return rather than
		// drawn from the edited local user; the other fields are then checked together in one
		// list.
		waitFor("GetUserInfo", () -> "老李".equals(text(main, R.id.id_user_nickname)));
		assertEquals(Arrays.asList("139****4321", "210", "15", "40", "860积分"), Arrays.asList(text(main, R.id.id_user_mobile),
				text(main, R.id.id_workservicetime), text(main, R.id.id_retireservicetime), text(main, R.id.id_schoolservicetime),
				text(main, R.id.id_score)));
		assertFalse(main.findViewById(R.id.id_register_profession).isShown()); // IsAuth "1"
	}

	@Test
	public void rankingAndRegisterProfessionalOpenTheirPages() {
		MainActivity main = launch();
		// Item 4 of the side menu opens the ranking page. Logged out, its query carries an empty
		// userid and islogin=0, after a mobile value made of digits followed by 32 lower-case hex
		// characters.
		shadowOf((ListView) main.findViewById(R.id.list_slidemenu)).performItemClick(4);
		assertTrue(url(next(WebViewActivity.class)).matches(
				"https://www\\.volunteer\\.example/MobileApp/VolunteerRanking\\?mobile=\\d+[0-9a-f]{32}&s=1&userid=&islogin=0"));
		// Logged out, the profession entry leads to the login page instead of a web page.
		main.findViewById(R.id.id_register_profession).performClick();
		next(LoginActivity.class);

		login(main, "zhangsan", "123456");
		returnTo(main);
		// The photo is 8 pixels wide once the portal's seed image for zhangsan has loaded; the
		// test waits for that before looking at the menu.
		waitFor("the seed photo", () -> photoWidth(main.findViewById(R.id.id_user_photo)) == 8);
		assertTrue(openMenu(main).findViewById(R.id.id_register_profession).isShown()); // IsAuth "0"
		shadowOf((ListView) main.findViewById(R.id.list_slidemenu)).performItemClick(4);
		// Logged in, the same ranking entry carries userid=1001 and islogin=1.
		assertTrue(url(next(WebViewActivity.class)).endsWith("&s=1&userid=1001&islogin=1"));
		main.findViewById(R.id.id_register_profession).performClick();
		// The profession page names the user with a capital-U UserId, unlike the ranking page's
		// userid.
		assertTrue(url(next(WebViewActivity.class)).matches(
				"https://www\\.volunteer\\.example/MobileApp/AuthProfession\\?mobile=\\d+[0-9a-f]{32}&s=1&UserId=1001"));
	}

	@Test
	public void shareBoardSharesThroughTheChosenPlatformAndToastsItsOutcome() throws Exception {
		MainActivity main = launch();
		ListView menu = (ListView) main.findViewById(R.id.list_slidemenu);
		// Item 5 opens the share board, an AlertDialog listing four platforms.
		shadowOf(menu).performItemClick(5);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("微信", "微信朋友圈", "QQ", "QQ空间"), Arrays.asList(shadowOf(board).getItems()));
		shadowOf(board).clickOnItem(0);
		assertEquals(main.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast()); // nothing takes ACTION_SEND

		// Registers an activity whose filter accepts plain-text ACTION_SEND. CATEGORY_DEFAULT is
		// needed because implicit intents passed to startActivity resolve only against filters
		// that declare it.
		ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(chat);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(chat, send);
		// Runs the same share twice, once answered with RESULT_OK and once with RESULT_CANCELED,
		// so that both outcome toasts are checked.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			shadowOf(menu).performItemClick(5);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			// The share is started for a result, so its toast depends on what comes back. The
			// intent carries the app name as the subject and the description plus the portal link
			// as the text.
			IntentForResult sent = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
			assertEquals(main.getString(R.string.app_name), sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(main.getString(R.string.app_description) + " http://www.portal.example/App",
					sent.intent.getStringExtra(Intent.EXTRA_TEXT));
			((ShadowActivity) Shadow.extract(main)).receiveResult(sent.intent, result, null);
			assertEquals(main.getString(result == Activity.RESULT_OK ? R.string.share_success : R.string.share_cancel),
					ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void personalCenterShowsTheUserAndLogoutClearsIt() {
		MainActivity main = launch();
		// The personal center shows zhangsan's nickname and masked mobile at once; the photo is
		// fetched afterwards and waited for.
		UserSettingsActivity settings = personalCenter(main);
		assertEquals("小张", text(settings, R.id.nick_name));
		assertEquals("138****5678", text(settings, R.id.phone_number));
		waitFor("the seed photo", () -> photoWidth(settings.findViewById(R.id.user_photo)) == 8);

		// Logout asks first. Confirming finishes the page and clears the saved password, the token
		// and the user id.
		settings.findViewById(R.id.btn_logout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否确定退出程序?"));
		button(ask.getWindow().getDecorView(), "确定").performClick();
		assertTrue(settings.isFinishing());
		assertEquals("", SharedUtils.getData(app(), "user_password_key", ""));
		assertEquals("", SharedUtils.getData(app(), "token_key", ""));
		assertEquals("", LocalApplication.getInstance().user.getUserId());

		// Back on the main activity, the menu returns to its logged-out state: the prompt, zero
		// hours, the profession entry shown and the mobile hidden.
		returnTo(openMenu(main));
		assertEquals("点击登陆", text(main, R.id.id_user_nickname));
		assertEquals("0", text(main, R.id.id_workservicetime));
		assertTrue(main.findViewById(R.id.id_register_profession).isShown() && !main.findViewById(R.id.id_user_mobile).isShown());
	}

	@Test
	public void changePhotoUploadsTheCroppedImageAndShowsIt() throws Exception {
		UserSettingsActivity settings = personalCenter(launch());
		// The photo cell offers two sources. Item 1, the gallery, is a pick intent that asks for a
		// 1:1 crop of 500x500 pixels.
		settings.findViewById(R.id.cell_title).performClick();
		ListView from = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		shadowOf(from).populateItems();
		assertEquals(Arrays.asList("拍照", "从相册选择"), texts(from));
		shadowOf(from).performItemClick(1);
		Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertCropExtras(gallery);

		// Item 0 starts the camera with an output URI. The test writes a 60-pixel image there
		// before returning RESULT_OK, as a camera would.
		settings.findViewById(R.id.cell_title).performClick();
		shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
		Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(photo, 60);
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result starts a crop of that same URI, with the same crop extras.
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		assertCropExtras(crop);
		writeImage(photo, 20); // the cropped image replaces the photo
		// The widths 60 and 20 tell the two images apart, so a stored width of 20 shows that the
		// cropped image was uploaded, not the raw shot.
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);

		waitForToast(settings.getString(R.string.settings_successed));
		// The upload is named after user 1001. Both the portal record and the local user must
		// point at it, and the settings page must show it.
		String headImg = PortalServer.UPLOAD_URL + "head-1001-1.jpg";
		assertEquals(headImg, PortalServer.user("zhangsan").getString("HeadImg"));
		assertEquals(headImg, LocalApplication.getInstance().user.getHeadImg());
		byte[] stored = PortalServer.image("head-1001-1.jpg");
		assertEquals(20, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		waitFor("the new photo", () -> photoWidth(settings.findViewById(R.id.user_photo)) == 20);
	}

	@Test
	public void nicknameIsChangedFromThePersonalCenter() throws Exception {
		UserSettingsActivity settings = personalCenter(launch());
		settings.findViewById(R.id.cell_btn01).performClick();
		UserInfoModifyActivity modify = next(UserInfoModifyActivity.class);
		modify.findViewById(R.id.btn_confirm).performClick();
		// Confirming an empty nickname is refused with a toast before anything is sent.
		assertEquals(modify.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());

		((TextView) modify.findViewById(R.id.input_info)).setText("小张三");
		modify.findViewById(R.id.btn_confirm).performClick();
		// The page finishes only after the portal has answered. The new nickname is then on the
		// portal, on the local user and, after returning, on the settings page.
		waitFor("the answer", modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_successed), ShadowToast.getTextOfLatestToast());
		assertEquals("小张三", PortalServer.user("zhangsan").getString("UserName"));
		assertEquals("小张三", LocalApplication.getInstance().user.getUserName());
		returnTo(settings);
		assertEquals("小张三", text(settings, R.id.nick_name));
	}

	@Test
	public void realNameAndIdNumberAreCheckedAndAnExpiredTokenLeadsToLogin() throws Exception {
		login(launch(), "zhangsan", "123456");
		// Modify type 0 edits the real name and type 4 the ID number. Each page is started
		// directly by intent rather than through the settings page.
		UserInfoModifyActivity realName = modify(0, "张三丰");
		waitFor("the answer", realName::isFinishing);
		assertEquals("张三丰", PortalServer.user("zhangsan").getString("Name"));
		assertEquals("张三丰", LocalApplication.getInstance().user.getName());

		UserInfoModifyActivity idNumber = modify(4, "110105194912310021");
		// The first ID number is refused on the device with a toast. The second differs only in
		// its last character; it is sent and saved.
		assertEquals(idNumber.getString(R.string.toast_input_correct_idnum), ShadowToast.getTextOfLatestToast());
		((TextView) idNumber.findViewById(R.id.input_info)).setText("11010519491231002X");
		idNumber.findViewById(R.id.btn_confirm).performClick();
		waitFor("the answer", idNumber::isFinishing);
		assertEquals("11010519491231002X", PortalServer.user("zhangsan").getString("IdentityNumber"));
		assertEquals("11010519491231002X", LocalApplication.getInstance().user.getIdNum());

		// With a token the portal does not know, the change fails with the expiry toast and opens
		// the login page, and the portal keeps the earlier name.
		LocalApplication.getInstance().user.setToken("stale");
		UserInfoModifyActivity expired = modify(0, "张三");
		waitForToast(expired.getString(R.string.token_over_time));
		next(LoginActivity.class);
		assertEquals("张三丰", PortalServer.user("zhangsan").getString("Name"));
	}

	@Test
	public void phonePageAndPasswordChange() throws Exception {
		UserSettingsActivity settings = personalCenter(launch());
		settings.findViewById(R.id.cell_btn03).performClick();
		assertEquals("https://www.volunteer.example/MobileApp/ModifyPhone", url(next(WebViewActivity.class)));

		settings.findViewById(R.id.cell_btn05).performClick();
		PwdChangeActivity change = next(PwdChangeActivity.class);
		String oldToken = LocalApplication.getInstance().user.getToken();
		// Five refused inputs, each matched in order to its toast: missing fields, 5 and 33
		// characters against the 6-to-32 limit, a repeat that does not match, and a wrong old
		// password.
		String[][] refused = { { "123456", "", "" }, { "123456", "12345", "12345" }, { "123456", "123456789012345678901234567890123",
				"123456789012345678901234567890123" }, { "123456", "654321", "654320" }, { "111111", "654321", "654321" } };
		String[] toasts = { "请输入完整信息", "密码长度必须在6到32位之间", "密码长度必须在6到32位之间", "两次密码输入不一致", "原密码错误" };
		for (int i = 0; i < refused.length; i++) {
			// Toasts are cleared before each try, so the second length refusal, whose text equals
			// the first, cannot be matched by the earlier toast.
			ShadowToast.reset();
			changePassword(change, refused[i]);
			waitForToast(toasts[i]);
		}
		// No refused try may lead the portal to issue a new token.
		assertEquals(oldToken, PortalServer.token("1001"));

		// A good change saves the new hash locally and on the portal. It also stores the new token
		// the portal issued, which differs from the old one.
		changePassword(change, new String[] { "123456", "654321", "654321" });
		waitFor("the answer", change::isFinishing);
		assertEquals(change.getString(R.string.pwd_modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals(MD5.getMD5("654321"), SharedUtils.getData(app(), "user_password_key", ""));
		assertEquals(MD5.getMD5("654321"), PortalServer.user("zhangsan").getString("Password"));
		assertEquals(PortalServer.token("1001"), SharedUtils.getData(app(), "token_key", ""));
		assertNotEquals(oldToken, PortalServer.token("1001"));
	}

	/**
	 * Logs zhangsan in, returns to the main activity and opens the personal center from the side
	 * menu's settings entry.
	 */
	private static UserSettingsActivity personalCenter(MainActivity main) {
		login(main, "zhangsan", "123456");
		returnTo(main);
		main.findViewById(R.id.id_user_settings).performClick();
		return next(UserSettingsActivity.class);
	}

	/** Opens the side menu as a tap on the action bar's photo does. */
	private static MainActivity openMenu(MainActivity main) {
		main.findViewById(R.id.img_actionbar_user_photo).performClick();
		// Advances the main looper's clock by 300 ms so that work the tap posted with a delay runs
		// before the caller checks the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return main;
	}

	/**
	 * Starts the modify page directly with the given modify_type, types the input and confirms. It
	 * returns the page so the caller can wait for its outcome.
	 */
	private static UserInfoModifyActivity modify(int type, String input) {
		Intent intent = new Intent(app(), UserInfoModifyActivity.class).putExtra("modify_type", type);
		UserInfoModifyActivity modify = (UserInfoModifyActivity) start(intent);
		((TextView) modify.findViewById(R.id.input_info)).setText(input);
		modify.findViewById(R.id.btn_confirm).performClick();
		return modify;
	}

	/**
	 * Fills the old password, the new one and its repeat from input[0], input[1] and input[2],
	 * then confirms.
	 */
	private static void changePassword(PwdChangeActivity change, String[] input) {
		((TextView) change.findViewById(R.id.old_pwd)).setText(input[0]);
		((TextView) change.findViewById(R.id.new_pwd)).setText(input[1]);
		((TextView) change.findViewById(R.id.new_pwd2)).setText(input[2]);
		change.findViewById(R.id.btn_confirm).performClick();
	}

	private static String url(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Width of the bitmap an ImageView shows. The view must hold a BitmapDrawable, or the cast
	 * throws.
	 */
	private static int photoWidth(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
	}

	private static void assertCropExtras(Intent intent) {
		// A missing int extra reads as 0, so an absent aspect or size shows up in the compared
		// list instead of passing unnoticed.
		assertEquals("true", intent.getStringExtra("crop"));
		assertEquals(Arrays.asList(1, 1, 500, 500), Arrays.asList(intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0),
				intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0)));
		assertTrue(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
	}

	/**
	 * Writes a blue size-by-size JPEG at quality 90 to the path of the URI. Because it uses
	 * uri.getPath(), only a file URI works.
	 */
	private static void writeImage(Uri uri, int size) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
