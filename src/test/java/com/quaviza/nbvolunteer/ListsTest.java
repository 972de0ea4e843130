/*
 * Exercises the list pages reached from MainActivity's more-menu popup and side menu, using the
 * data PortalServer serves. Each test opens a page, waits until the list shows the expected number
 * of rows, and then drives filters, paging, retries or item clicks through Robolectric shadows.
 * Most tests first wait for the filter conditions the server sends at launch, because the filter
 * bars are built from them. rows always leaves out the list's header and footer views, and failed,
 * empty and retried check that the empty view and the list take each other's place.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaviza.activityandpost.ActivityAndPostActivity;
import com.quaviza.activityandpost.ActivityDetailActivity;
import com.quaviza.activityandpost.ActivityFragment;
import com.quaviza.adapter.FilterAdapter;
import com.quaviza.cache.SharedUtils;
import com.quaviza.login.LoginActivity;
import com.quaviza.mine.MyActivitiesActivity;
import com.quaviza.mine.MyOrganizationActivity;
import com.quaviza.model.FilterModel;
import com.quaviza.organization.OrganizationActivity;
import com.quaviza.organization.OrganizationDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Activity, post and organization lists, and the side menu's "my" lists (issue 5). */
public class ListsTest extends AppTest {

	/**
	 * Toast text shown when a page request brings no further rows.
	 */
	private static final String NO_MORE = "没有更多数据了";

	@Test
	public void theServersConditionsBecomeTheListFilters() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		tab(page, R.id.id_post_rb);
		tab(page, R.id.id_activity_rb);
		FragmentManager tabs = page.getFragmentManager();
		// Detaching and attaching each fragment rebuilds its views, so the filter bars must
		// rebuild from the stored conditions and not only at first creation.
		for (Fragment tab : tabs.getFragments()) { // each tab's view built again, as coming back from a back stack does
			tabs.beginTransaction().detach(tab).commitNow();
			tabs.beginTransaction().attach(tab).commitNow();
		}

		// Each pair is a tab's radio id and its filter bar; both tabs must show the same four
		// filters and the same district entries.
		for (int[] ids : new int[][] { { R.id.id_activity_rb, R.id.activity_expandtab_view }, { R.id.id_post_rb, R.id.post_expandtab_view } }) {
			tab(page, ids[0]);
			ViewGroup filters = (ViewGroup) page.findViewById(ids[1]);
			assertEquals(4, filters.getChildCount());
			assertEquals(Arrays.asList("全部类别", "全部状态", "全部时间", "全部城区"), texts(filters));
			assertEquals(Arrays.asList("全部城区", "海曙区", "江北区", "鄞州区", "北仑区"), texts(open(filters, 3)));
		}
	}

	@Test
	public void aFilterRowShowsItsIndicatorOnlyForAnEntryWithChildren() {
		FilterModel area = new FilterModel();
		area.setHasChild(true);
		// The first entry has children and the second does not.
		FilterAdapter adapter = new FilterAdapter(app(), new ArrayList<>(Arrays.asList(area, new FilterModel())), true);
		View row = adapter.getView(0, null, new ListView(app()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_indicator).getVisibility());
		// The first row is passed back as convertView, so the adapter must set GONE itself instead
		// of relying on a freshly inflated row.
		assertEquals(View.GONE, adapter.getView(1, row, new ListView(app())).findViewById(R.id.item_indicator).getVisibility());
	}

	@Test
	public void listsOpenedBeforeTheConditionsArriveAskForEveryRow() {
		PortalServer.stop();
		MainActivity main = launch(); // offline: no filter conditions yet
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		View activityError = failed(page, R.id.activity_empty_view, R.id.activity_list);
		tab(page, R.id.id_post_rb);
		failed(page, R.id.post_empty_view, R.id.post_list);
		menu(main, 2);
		failed(next(OrganizationActivity.class), R.id.team_empty_view, R.id.team_list);

		PortalServer.start();
		tab(page, R.id.id_activity_rb);
		// Once the server is back, the retry loads all 15 first-page rows even though no
		// conditions were ever stored.
		retried(activityError, list(page, R.id.activity_list), 15);
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.activity_expandtab_view)).getChildCount()); // no filter menu
	}

	@Test
	public void moreMenuOpensEachList() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity activities = next(ActivityAndPostActivity.class);
		// Menu entry 0 opens the page with the activity radio checked, and entry 1 with the post
		// radio.
		assertTrue(radio(activities, R.id.id_activity_rb).isChecked());
		waitFor("the activity list", activities.findViewById(R.id.activity_list)::isShown);

		menu(main, 1);
		ActivityAndPostActivity posts = next(ActivityAndPostActivity.class);
		assertTrue(radio(posts, R.id.id_post_rb).isChecked());
		waitFor("the post list", posts.findViewById(R.id.post_list)::isShown);
		// A page opened on the post tab never builds the activity list.
		assertNull(posts.findViewById(R.id.activity_list));

		menu(main, 2);
		assertEquals("组织", text(next(OrganizationActivity.class), R.id.actionbar_title));
	}

	@Test
	public void activityListPagesFiltersAndOpensTheDetail() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		ListView list = list(page, R.id.activity_list);
		// A first page holds 15 rows.
		waitFor("first page", () -> rows(list) == 15);
		assertEquals("港口安全宣传", texts(list).get(0));

		ViewGroup filters = (ViewGroup) page.findViewById(R.id.activity_expandtab_view);
		// In every filter, entry 0 is its "all" choice, so the numbered entries start at 1.
		choose(filters, 0, 2); // 环境保护: 103, 104, 111, 112
		waitFor("type 02", () -> rows(list) == 4);
		assertEquals("社区义诊服务", texts(list).get(0));

		// With the list's header at position 0, position 2 is the second row.
		shadowOf(list).performItemClick(2);
		WebView detail = (WebView) next(ActivityDetailActivity.class).findViewById(R.id.activity_detail_webview);
		assertTrue(shadowOf(detail).getLastLoadedUrl().endsWith("&activityid=111"));
	}

	@Test
	public void postListOnTheOtherTabFiltersAndOpensTheDetail() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		tab(page, R.id.id_post_rb);
		ListView list = list(page, R.id.post_list);
		waitFor("posts", () -> rows(list) == 5);
		assertEquals("博物馆讲解岗", texts(list).get(0));

		choose((ViewGroup) page.findViewById(R.id.post_expandtab_view), 3, 2); // 江北区: 205, 201
		waitFor("posts of 江北区", () -> rows(list) == 2);

		// Position 2 is the second of the two rows, 201.
		shadowOf(list).performItemClick(2);
		WebView detail = (WebView) next(ActivityDetailActivity.class).findViewById(R.id.activity_detail_webview);
		String url = shadowOf(detail).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.volunteer.example/MobileApp/QuartersDetail?") && url.endsWith("&activityid=201"));
	}

	@Test
	public void organizationListFiltersAndOpensTheTeamPage() {
		MainActivity main = launchWithConditions();
		menu(main, 2);
		OrganizationActivity page = next(OrganizationActivity.class);
		ListView list = list(page, R.id.team_list);
		waitFor("teams", () -> rows(list) == 4);
		assertEquals("海曙红马甲志愿队", texts(list).get(0));

		// Calling the pull-up callback asks for the next page; all 4 teams fit on the first, so
		// the toast shows and the rows stay 4.
		page.onPullUpToRefresh((PullToRefreshListView) page.findViewById(R.id.team_list));
		waitForToast(NO_MORE);
		assertEquals(4, rows(list));

		choose((ViewGroup) page.findViewById(R.id.team_expandtab_view), 0, 2); // 环境保护: 302
		waitFor("teams of type 02", () -> rows(list) == 1);
		assertEquals("江北绿色家园服务队", texts(list).get(0));

		// With the list's one header at position 0, position 1 is the only row.
		shadowOf(list).performItemClick(1);
		OrganizationDetailActivity detail = next(OrganizationDetailActivity.class);
		assertEquals("组织详情", text(detail, R.id.actionbar_title));
		String url = shadowOf((WebView) detail.findViewById(R.id.organization_detail_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.volunteer.example/MobileApp/TeamDetail?") && url.endsWith("&teamid=302"));
	}

	@Test
	public void sideMenuOpensTheUsersOwnLists() {
		MainActivity main = launch();
		login(main, "zhangsan", "123456");
		// Returning to the main activity lets it pick up the login before the side menu is used.
		returnTo(main);

		// 101 starts at 09:30:00.5000000
		assertEquals(Arrays.asList("我的活动", "社区环境清洁日", "2025-05-01 09:30"), myList(main, 0, MyActivitiesActivity.class, R.id.my_activity_list, 3));
		assertEquals(Arrays.asList("我的岗位", "图书馆咨询台岗", "2025-05-05 14:00"), myList(main, 1, MyActivitiesActivity.class, R.id.my_activity_list, 1));
		assertEquals(Arrays.asList("我的组织", "海曙红马甲志愿队", "海曙区中山西路200号"), myList(main, 2, MyOrganizationActivity.class, R.id.my_organization_list, 2));
		assertEquals(Arrays.asList("我的关注", "三江口河道巡查", "2025-05-10 09:30"), myList(main, 3, MyActivitiesActivity.class, R.id.my_activity_list, 2));
	}

	@Test
	public void myListsNeedALoginTheServerAccepts() {
		MainActivity main = launch();
		sideMenu(main, 0);
		// Without a login the side menu shows this toast and starts the login page instead of the
		// list.
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		next(LoginActivity.class);

		login(main, "zhangsan", "123456");
		returnTo(main);
		PortalServer.reset(); // forgets the token
		// With a token the server no longer accepts, the list page still opens, and only its
		// failed request starts the login page, so the test polls until a start is queued.
		sideMenu(main, 0);
		next(MyActivitiesActivity.class);
		waitFor("login page", () -> shadowOf(app()).peekNextStartedActivity() != null);
		next(LoginActivity.class);
		sideMenu(main, 2);
		next(MyOrganizationActivity.class);
		waitFor("login page", () -> shadowOf(app()).peekNextStartedActivity() != null);
		next(LoginActivity.class);
	}

	@Test
	public void pagingStopsAtTheEndAndAPullDownStartsOver() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		ListView list = list(page, R.id.activity_list);
		waitFor("first page", () -> rows(list) == 15);
		// Pulling up appends the second page: 15 + 3 = 18 rows.
		pull(page, true);
		waitFor("second page", () -> rows(list) == 18);

		pull(page, true);
		// A third page brings nothing, so the toast shows and the 18 rows are kept.
		waitForToast(NO_MORE);
		assertEquals(18, rows(list));

		// Pulling down replaces the rows with page one, and paging then starts again from page
		// two.
		pull(page, false);
		waitFor("first page again", () -> rows(list) == 15);
		pull(page, true);
		waitFor("second page again", () -> rows(list) == 18);
	}

	@Test
	public void listsWithoutRowsShowTheEmptyView() {
		MainActivity main = launchWithConditions();
		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		ViewGroup filters = (ViewGroup) page.findViewById(R.id.activity_expandtab_view);
		ListView list = list(page, R.id.activity_list);
		choose(filters, 0, 4); // 文化教育: 116, 115, 108, 107
		waitFor("type 04", () -> rows(list) == 4);
		// Filters combine: the time filter narrows the 4 rows of type 04 to one.
		choose(filters, 2, 1); // 3天内: 116 (in 北仑区)
		waitFor("type 04 within 3 days", () -> rows(list) == 1);
		choose(filters, 3, 1); // 海曙区: none
		empty(page.findViewById(R.id.activity_empty_view), list);

		tab(page, R.id.id_post_rb);
		filters = (ViewGroup) page.findViewById(R.id.post_expandtab_view);
		ListView posts = list(page, R.id.post_list);
		choose(filters, 3, 1); // 海曙区: 204 (recruiting)
		waitFor("posts of 海曙区", () -> rows(posts) == 1);
		choose(filters, 1, 2); // 进行中: none
		empty(page.findViewById(R.id.post_empty_view), posts);

		menu(main, 2);
		OrganizationActivity teams = next(OrganizationActivity.class);
		filters = (ViewGroup) teams.findViewById(R.id.team_expandtab_view);
		ListView teamList = list(teams, R.id.team_list);
		choose(filters, 0, 1); // 社区服务: 301 (海曙区)
		waitFor("teams of type 01", () -> rows(teamList) == 1);
		choose(filters, 1, 2); // 江北区: none
		empty(teams.findViewById(R.id.team_empty_view), teamList);
	}

	@Test
	public void failedListsShowTheErrorAndTheirButtonRetries() {
		MainActivity main = launchWithConditions();
		login(main, "zhangsan", "123456");
		returnTo(main);
		// The server is stopped after the login, so the user's own lists fail as well as the
		// public ones.
		PortalServer.stop();

		menu(main, 0);
		ActivityAndPostActivity page = next(ActivityAndPostActivity.class);
		View activityError = failed(page, R.id.activity_empty_view, R.id.activity_list);
		tab(page, R.id.id_post_rb);
		View postError = failed(page, R.id.post_empty_view, R.id.post_list);
		menu(main, 2);
		Activity teams = next(OrganizationActivity.class);
		View teamError = failed(teams, R.id.team_empty_view, R.id.team_list);
		sideMenu(main, 0);
		Activity mine = next(MyActivitiesActivity.class);
		View mineError = failed(mine, R.id.my_activity_empty_view, R.id.my_activity_list);
		sideMenu(main, 2);
		Activity myTeams = next(MyOrganizationActivity.class);
		View myTeamError = failed(myTeams, R.id.my_organization_empty_view, R.id.my_organization_list);

		PortalServer.start();
		// Each retry must bring back the same count a live load gives: 5 posts, 15 activities, 4
		// teams, 3 of the user's activities and 2 of the user's teams.
		retried(postError, list(page, R.id.post_list), 5);
		tab(page, R.id.id_activity_rb);
		retried(activityError, list(page, R.id.activity_list), 15);
		retried(teamError, list(teams, R.id.team_list), 4);
		retried(mineError, list(mine, R.id.my_activity_list), 3);
		retried(myTeamError, list(myTeams, R.id.my_organization_list), 2);
	}

	// ---- helpers ----

	private static MainActivity launchWithConditions() {
		MainActivity main = launch();
		// The stored day_collect_key array is taken as the sign that the launch's conditions
		// request has been handled.
		waitFor("filter conditions", () -> SharedUtils.getJsonArray(app(), "day_collect_key") != null);
		return main;
	}

	/** Chooses an entry of the action bar's more-menu. */
	private static void menu(MainActivity main, int position) {
		main.findViewById(R.id.btn_menu_more).performClick();
		// The more button opens a popup, and the latest popup's title_list is where the entry is
		// clicked.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.title_list)).performItemClick(position);
	}

	private static void sideMenu(MainActivity main, int position) {
		shadowOf((ListView) main.findViewById(R.id.list_slidemenu)).performItemClick(position);
	}

	/** Opens a "my" list from the side menu: its title and the first row's first two texts, once it shows the expected rows. */
	private static List<String> myList(MainActivity main, int item, Class<? extends Activity> type, int listId, int count) {
		sideMenu(main, item);
		Activity page = next(type);
		ListView list = list(page, listId);
		// The texts are read only after the row count is reached, so a list still loading cannot
		// give its title and row texts too early.
		waitFor(type.getSimpleName() + " rows", () -> rows(list) == count);
		return Arrays.asList(text(page, R.id.actionbar_title), texts(list).get(0), texts(list).get(1));
	}

	/** Taps a filter of a DropMultipleMenu and returns the list it drops down. */
	private static ListView open(ViewGroup filters, int filter) {
		filters.getChildAt(filter).performClick();
		// idle lets the popup show before its content is searched.
		idle();
		ListView entries = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
		// populateItems makes the ListView create its rows so that texts can read the entries.
		shadowOf(entries).populateItems();
		return entries;
	}

	/** Chooses an entry of a filter: the popup closes and the filter takes its name. */
	private static void choose(ViewGroup filters, int filter, int entry) {
		ListView entries = open(filters, filter);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The entry's name is read before the click, because the popup closes on it.
		String name = texts(entries).get(entry);
		shadowOf(entries).performItemClick(entry);
		assertFalse(popup.isShowing());
		// The tapped filter's own text changes to the chosen entry's name.
		assertEquals(name, texts(filters).get(filter));
	}

	/** A pull on the activity list, as the list reports it to its fragment. */
	private static void pull(ActivityAndPostActivity page, boolean up) {
		// The fragment's pull callbacks are called directly instead of a touch gesture, so only
		// the paging logic is exercised.
		ActivityFragment fragment = (ActivityFragment) page.getFragmentManager().findFragmentById(R.id.fragment_container);
		PullToRefreshListView view = (PullToRefreshListView) page.findViewById(R.id.activity_list);
		if (up) {
			fragment.onPullUpToRefresh(view);
		} else {
			fragment.onPullDownToRefresh(view);
		}
	}

	/** The empty view in place of the list, saying there is no data. */
	private static void empty(View empty, ListView list) {
		// An empty result shows the same retry button as a failure, but with the no-data text.
		waitFor("the empty view", () -> texts(empty).equals(Arrays.asList("点击重试", "暂无数据")));
		assertFalse(list.isShown());
	}

	/** With the server down a list's place shows the network error and the retry button. */
	private static View failed(Activity page, int emptyId, int listId) {
		View empty = page.findViewById(emptyId);
		waitFor("network error", () -> texts(empty).equals(Arrays.asList("点击重试", "网络连接失败，请检查网络")));
		// The list must be hidden while its empty view shows the error.
		assertFalse(list(page, listId).isShown());
		return empty;
	}

	/** The retry button loads the rows again. */
	private static void retried(View empty, ListView list, int count) {
		// The retry button inside the empty view sends the request again.
		empty.findViewById(R.id.id_emptyview_btn).performClick();
		waitFor("rows after retry", () -> rows(list) == count);
		// After the rows load, the empty view must give way to the list.
		assertFalse(empty.isShown());
		assertTrue(list.isShown());
	}

	/** A button of the action bar's activity / post switch. */
	private static CompoundButton radio(Activity page, int id) {
		// idle runs pending work first, so the action bar's custom view is in place before the
		// radio is looked up.
		idle();
		return (CompoundButton) page.getActionBar().getCustomView().findViewById(id);
	}

	/** Switches the page to the activity or the post tab. */
	private static void tab(Activity page, int id) {
		radio(page, id).performClick();
		idle();
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The adapter also counts the header and footer views the list wraps around it, so these
		// are taken away to leave only the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
