/*
 * Drives the home and find tabs of MainActivity under Robolectric against PortalServer, which
 * tests stop and start to switch between live data, network failure and cached data. Each test
 * launches the app and acts through shadows: item clicks, raw touch events, main-looper time and a
 * last known GPS location. It then checks the drawn views and the intent started next. The helpers
 * reach the home page and the find page as local activities "1" and "2" inside MainActivity, and
 * the list as the refreshable view of the pull-to-refresh widget. assertOpensDetail reads
 * from_page as 0 for an activity and 1 for a post, as the advert and map taps show.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pgyersdk.update.PgyUpdateManager;
import com.quaviza.activityandpost.ActivityAndPostActivity;
import com.quaviza.activityandpost.ActivityDetailActivity;
import com.quaviza.cache.ACache;
import com.quaviza.find.FindActivity;
import com.quaviza.home.HomeActivity;
import com.quaviza.home.HomeAdvertActivity;
import com.quaviza.login.LoginActivity;
import com.quaviza.organization.OrganizationDetailActivity;
import com.quaviza.util.CoordinateConvert;
import com.quaviza.views.AdvertPollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

public class HomeAndFindTest extends AppTest {

	@Test
	public void homeFeedShowsTheServerListRefreshesOnPullAndStartsFromTheCache() {
		// With the server down before the first launch, the feed can show only its fixed rows and
		// the network error toast.
		PortalServer.stop();
		MainActivity main = launch();
		ListView list = list(main);
		// The footer button's parent row is what the feed hides and shows, so that parent is the
		// view whose visibility is checked.
		View more = (View) home(main).findViewById(R.id.btn_more_footer).getParent();
		waitForToast(app().getString(R.string.network_error));
		// Four rows means two headers and two footers, so no item rows at all.
		assertEquals(4, list.getCount()); // the two headers and two footers, no item
		assertEquals(View.INVISIBLE, more.getVisibility());

		PortalServer.start();
		// Raw touch events are used here instead of calling the refresh listener, so the pull
		// gesture itself is exercised.
		pullDown(home(main).findViewById(R.id.id_home_list));
		// 19 rows are the same 4 fixed rows plus 15 items from the server.
		waitFor("the home feed", () -> list.getCount() == 19);
		shadowOf(list).performItemClick(17); // the "more" footer's row, around its button
		// Only the button inside the footer starts a page; a tap on the rest of its row must start
		// nothing.
		assertNull(nextIntent());
		assertEquals(Arrays.asList("博物馆讲解岗", "3", "小时", "每次服务时长", "18", "可获积分", "2", "天", "剩余天数"), row(list, "博物馆讲解岗"));
		assertEquals(View.VISIBLE, more.getVisibility());
		// Scrolling in 50 px steps until position 7 is the first visible one makes rows be
		// recycled, so the next assert checks that a rebound row shows only the activity's own
		// texts.
		while (list.getFirstVisiblePosition() < 7) {
			list.scrollListBy(50); // down to 植树护绿行动, drawn in a row last used for a post
		}
		assertEquals(Arrays.asList("植树护绿行动", "20", "人", "还需人数", "5", "小时", "服务时长", "20", "天", "剩余天数"), row(list, "植树护绿行动"));

		PortalServer.stop();
		// This second launch with the server stopped can fill the feed only from what the first
		// launch stored.
		MainActivity again = launch();
		ListView cached = list(again);
		assertEquals("博物馆讲解岗", texts(cached).get(0)); // the server is down: from the cache
		// One dot per cached advert, five in all.
		assertEquals(5, ((LinearLayout) home(again).findViewById(R.id.ovalLayout)).getChildCount());
		// Position 3 is the second item after the two headers, an activity, so from_page is 0.
		shadowOf(cached).performItemClick(3);
		assertOpensDetail(0, "118");
		home(again).findViewById(R.id.btn_more_footer).performClick();
		Intent posts = nextIntent();
		assertEquals(ActivityAndPostActivity.class.getName(), posts.getComponent().getClassName());
		// The footer must send tab 1; a missing extra would read as 0 here and fail.
		assertEquals(1, posts.getIntExtra("tab_id", 0));
	}

	@Test
	public void advertsTakeTurnsAndATapOpensThePageOfItsType() {
		MainActivity main = launch();
		AdvertPollView adverts = (AdvertPollView) home(main).findViewById(R.id.adgallery);
		LinearLayout dots = (LinearLayout) home(main).findViewById(R.id.ovalLayout);
		// Five adverts each lead to a different target, in turn: activity detail, post detail,
		// news page, image page and outside browser.
		waitFor("the adverts", () -> adverts.getChildCount() == 5);

		adverts.performClick();
		assertOpensDetail(0, "101");

		returnTo(main); // paused and resumed: the adverts go on taking turns
		// Advancing the main looper 3 s moves the header to the next advert.
		nextAdvert();
		assertEquals(1, adverts.getDisplayedChild());
		// The dot under the shown advert gets the selected drawable and the one before it goes
		// back to normal, compared by resource id.
		assertEquals(R.drawable.icon_dot_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_dot_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		adverts.performClick();
		assertOpensDetail(1, "201");

		nextAdvert();
		adverts.performClick();
		WebViewActivity news = next(WebViewActivity.class);
		assertEquals("志愿服务周报", text(news, R.id.actionbar_title));
		assertEquals("http://www.portal.example/MobileApp/News?id=1", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNull(shadowOf((WebView) news.findViewById(R.id.webview)).getJavascriptInterface("LaunchJs")); // not the portal's own page

		nextAdvert();
		adverts.performClick();
		HomeAdvertActivity page = next(HomeAdvertActivity.class);
		// The image page stacks one ImageView per image in one column, and their order must match
		// the five drawables.
		ArrayList<Integer> images = new ArrayList<>();
		LinearLayout column = find(page.findViewById(android.R.id.content), LinearLayout.class);
		for (int i = 0; i < column.getChildCount(); i++) {
			images.add(shadowOf(((ImageView) column.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(Arrays.asList(R.drawable.icon_home_adv1, R.drawable.icon_home_adv2, R.drawable.icon_home_adv3,
				R.drawable.icon_home_adv4, R.drawable.icon_home_adv5), images);

		nextAdvert();
		adverts.performClick();
		// The last advert leaves the app with an ACTION_VIEW intent instead of opening a page of
		// its own.
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.volunteer.example/", browser.getDataString());
	}

	@Test
	public void aFixIsKeptConvertedAndTheListsAskForTheNearestFirst() {
		MainActivity main = launch();
		// Before any location is reported, nothing is stored under latkey.
		assertNull(ACache.get(app()).getAsString("latkey"));

		// The device reports gcj02 coordinates, so the post's bd09 point is converted before being
		// set as the last known location.
		LatLng near = CoordinateConvert.bd09Togcj02(29.911, 121.853); // 医院导诊岗
		shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(near));
		// The location set after launch is read only once the main activity is returned to.
		returnTo(main);
		// The cache keeps the position converted back to bd09 as decimal strings; the same two
		// conversions are run here so that the strings compare exactly.
		LatLng kept = CoordinateConvert.gcj02ToBd09(near.latitude, near.longitude);
		assertEquals(String.valueOf(kept.latitude), ACache.get(app()).getAsString("latkey"));
		assertEquals(String.valueOf(kept.longitude), ACache.get(app()).getAsString("lngkey"));

		home(main).findViewById(R.id.btn_more_footer).performClick();
		ActivityAndPostActivity posts = next(ActivityAndPostActivity.class);
		ListView list = ((PullToRefreshListView) posts.findViewById(R.id.post_list)).getRefreshableView();
		waitFor("the post list", () -> list.getCount() > 2);
		assertEquals("医院导诊岗", texts(list).get(0)); // nearest first; with no fix sent, the newest (博物馆讲解岗)
	}

	@Test
	public void theFindMapCountsAndMarksTheDotsAndCentresOnTheUser() {
		LatLng here = new LatLng(29.87, 121.55);
		// The location is set before launch so the map can centre on it when first shown.
		shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(here));
		MainActivity main = launch();
		main.findViewById(R.id.layout_find).performClick();
		FindActivity find = (FindActivity) main.getLocalActivityManager().getActivity("2");
		// The counts appear only after the dots have loaded, and the spinner must be closed by
		// then.
		waitFor("the map dots", () -> "18".equals(text(find, R.id.find_activity_num)));
		assertEquals("5", text(find, R.id.find_post_num));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait spinner
		MapView map = (MapView) find.findViewById(R.id.map);
		assertEquals(31, map.getChildCount());
		// The my-location point and the camera target equal the raw location with no conversion,
		// at zoom 12.
		assertEquals(here.latitude, map.getMap().getMyLocation().getLatitude(), 0);
		assertEquals(here.latitude, map.getMap().getCameraPosition().target.latitude, 0);
		assertEquals(here.longitude, map.getMap().getCameraPosition().target.longitude, 0);
		assertEquals(12, map.getMap().getCameraPosition().zoom, 0);

		TextView activity = marker(map, "社区环境清洁日");
		// Each marker is a TextView tagged with its Marker; the activity's bd09 point must be
		// placed at its gcj02 conversion, compared exactly.
		LatLng at = ((Marker) activity.getTag()).getPosition(), expected = CoordinateConvert.bd09Togcj02(29.8666, 121.5425);
		assertEquals(expected.latitude, at.latitude, 0);
		assertEquals(expected.longitude, at.longitude, 0);
		// icon compares the whole bitmap with the decoded resource, not just its size.
		assertTrue(icon(activity, R.drawable.icon_activity_marker));
		assertTrue(icon(marker(map, "天一广场志愿服务站"), R.drawable.icon_volunteer4));
		activity.performClick();
		assertOpensDetail(0, "101");
		marker(map, "图书馆咨询台岗").performClick();
		assertOpensDetail(1, "201");
		// Tapping an organization marker or a service-station marker must start no page.
		marker(map, "海曙红马甲志愿队").performClick();
		marker(map, "天一广场志愿服务站").performClick();
		assertNull(nextIntent());
	}

	@Test
	public void theDetailPageShowsTheItemForTheUserAndItsBridgeAsksForALogin() throws Exception {
		MainActivity main = launch();
		ListView list = list(main);
		waitFor("the home feed", () -> list.getCount() == 19);
		// Position 2 is the first item after the two headers, a post, so the title reads as a post
		// detail.
		shadowOf(list).performItemClick(2);
		ActivityDetailActivity post = next(ActivityDetailActivity.class);
		assertEquals("岗位详情", text(post, R.id.actionbar_title));
		WebView web = (WebView) post.findViewById(R.id.activity_detail_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.volunteer.example/MobileApp/QuartersDetail?mobile="));
		// Logged out, the URL carries empty user fields and islogin=0, and the item id comes last.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&s=1&userid=&islogin=0&phonenumber=&name=&identity=&activityid=205"));
		JavaScriptObject bridge = (JavaScriptObject) shadowOf(web).getJavascriptInterface("LaunchJs");
		// A logged-out bridge call answers RetCode 00005 with an empty UserId and also starts the
		// login page, which next takes.
		assertEquals("{\"RetCode\":\"00005\",\"RetMsg\":\"\",\"UserId\":\"\"}", bridge.LaunchAllowSign());
		LoginActivity login = next(LoginActivity.class);
		((TextView) login.findViewById(R.id.edit_account)).setText("zhangsan");
		((TextView) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login page finishes only after the server accepts the account.
		waitFor("login", login::isFinishing);
		// The same bridge object now answers 00000 with the user's id, so it reads the login state
		// on each call and not once at page load.
		assertEquals("{\"RetCode\":\"00000\",\"RetMsg\":\"\",\"UserId\":\"1001\"}", bridge.LaunchAllowSign());

		shadowOf(list).performItemClick(3);
		ActivityDetailActivity activity = next(ActivityDetailActivity.class);
		assertEquals("活动详情", text(activity, R.id.actionbar_title));
		WebView page = (WebView) activity.findViewById(R.id.activity_detail_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.volunteer.example/MobileApp/ActivityDetail?mobile="));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(
				"&s=1&userid=1001&islogin=1&phonenumber=13812345678&name=%E5%BC%A0%E4%B8%89&identity=330203199001011236&activityid=118"));
		shadowOf(activity).clickMenuItem(R.id.action_team_menu);
		// The team menu item opens the organization page with this detail's id, 118, as
		// organization_id.
		assertEquals("118", next(OrganizationDetailActivity.class).getIntent().getStringExtra("organization_id"));

		// A URL on another host goes to an outside browser, while one on the portal host below
		// loads in the same WebView.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.elsewhere.example/");
		assertEquals("https://www.elsewhere.example/", nextIntent().getDataString()); // another site opens in the browser
		shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl()); // the page has followed a link
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.volunteer.example/MobileApp/SignUp");
		assertEquals("https://www.volunteer.example/MobileApp/SignUp", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory("https://www.volunteer.example/MobileApp/SignUp");
		// The first back press goes back in the WebView's history and keeps the activity open; the
		// second, with no history left to go back to, finishes it.
		activity.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUpdateIsOfferedOnlyWhenANewerReleaseIsPublished() {
		launch();
		// With no release published, launch offers no update dialog.
		assertNull(ShadowDialog.getLatestDialog());
		try {
			PgyUpdateManager.publish("1.5.0", "http://www.volunteer.example/download/volunteer-1.5.0.apk");
			launch();
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertEquals(Arrays.asList("更新提示", "发现新版本，是否立即更新？", "取消", "确定"), texts(dialog));
			button(dialog, "确定").performClick();
			Intent download = nextIntent();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://www.volunteer.example/download/volunteer-1.5.0.apk", download.getDataString());
		} finally {
			// Clearing the published release in finally keeps the update offer out of later tests,
			// even when an assert fails.
			PgyUpdateManager.publish(null, null);
		}
	}

	private static HomeActivity home(MainActivity main) {
		// The home page is the local activity started under id "1".
		return (HomeActivity) main.getLocalActivityManager().getActivity("1");
	}

	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) home(main).findViewById(R.id.id_home_list)).getRefreshableView();
	}

	/** The shown texts of the list row that starts with the name. */
	private static List<String> row(ListView list, String name) {
		// Only the children on screen are searched, so the row must be visible; when none matches,
		// the result is null.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> shown = texts(list.getChildAt(i));
			if (!shown.isEmpty() && shown.get(0).equals(name)) {
				return shown;
			}
		}
		return null;
	}

	private static void assertOpensDetail(int fromPage, String id) {
		Intent detail = nextIntent();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default -1 makes a missing from_page fail instead of passing as 0.
		assertEquals(fromPage, detail.getIntExtra("from_page", -1));
		assertEquals(id, detail.getStringExtra("activity_id"));
	}

	/** The advert header's 3 s turn. */
	private static void nextAdvert() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static Location fix(LatLng at) {
		// Only the latitude and longitude are set; the time and accuracy keep their defaults.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(at.latitude);
		fix.setLongitude(at.longitude);
		return fix;
	}

	private static TextView marker(MapView map, String name) {
		ArrayList<View> found = new ArrayList<>();
		// The views are matched by the text they contain, ignoring case; the first match is taken,
		// and the call throws when there is none.
		map.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

	private static boolean icon(TextView marker, int drawable) {
		// Index 1 is the top compound drawable, the icon drawn above the marker's label.
		return ((BitmapDrawable) marker.getCompoundDrawables()[1]).getBitmap().sameAs(BitmapFactory.decodeResource(app().getResources(), drawable));
	}

	private static void pullDown(View view) {
		// All events share one timestamp; after a DOWN at y 10, sixteen 50 px moves drag down to y
		// 800 before the UP, far enough to pass the list's pull threshold.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 800; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}
}
