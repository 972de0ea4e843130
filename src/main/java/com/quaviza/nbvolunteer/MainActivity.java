/*
 * Hosts the app's main screen: a two-tab host (home and find) inside a sliding side menu, with an
 * action bar holding the user photo and an overflow popup. onCreate builds the views in a fixed
 * order (action bar, sliding menu, tabs, popup) and fetches filter conditions once. onResume
 * refreshes the user from the server and repaints the header. setUser fills views that
 * initSlidingMenu looks up, so it depends on that having run. Login state is read from the stored
 * account and password rather than from the user object, and it gates most menu and tab actions.
 */
package com.quaviza.nbvolunteer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.activityandpost.ActivityAndPostActivity;
import com.quaviza.adapter.SideMenuAdapter;
import com.quaviza.cache.SharedUtils;
import com.quaviza.find.FindActivity;
import com.quaviza.home.HomeActivity;
import com.quaviza.http.HttpAPI;
import com.quaviza.http.ImageLoader;
import com.quaviza.login.LoginActivity;
import com.quaviza.mine.MyActivitiesActivity;
import com.quaviza.mine.MyOrganizationActivity;
import com.quaviza.model.User;
import com.quaviza.organization.OrganizationActivity;
import com.quaviza.qrscan.CaptureActivity;
import com.quaviza.qrscan.TimerActivity;
import com.quaviza.settings.AppSettingsActivity;
import com.quaviza.settings.UserSettingsActivity;
import com.quaviza.util.Logger;
import com.quaviza.views.MenuItem;
import com.quaviza.views.MenuPopup;
import com.quaviza.views.RoundImageView;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.slidingmenu.SlidingMenu;
import com.quaviza.views.slidingmenu.app.SlidingTabActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingTabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private ImageView tabHome;
	private ImageView tabFind;
	private SlidingMenu slidingMenu;
	/**
	 * Tab tags double as 1-based indexes: onTabChanged subtracts one from the tag to pick the
	 * entry in tabTitleViews, so "1" maps to index 0 (home) and "2" to index 1 (find).
	 */
	private static final String HOME = "1"; 
	private static final String FIND = "2"; 
	private TabHost tabHost;
	private MenuPopup menuPopup;
	private RoundImageView actionBarUserPhoto;
	private RoundImageView leftMenuUserPhoto;
	private TextView userNickName;
	private TextView userMobile;
	private TextView actionBarTitle;
	private ArrayList<TextView> tabTitleViews;
	private TextView selectTextView;
	private TextView workService;
	private TextView retireService;
	private TextView schoolService;
	private TextView score;

	// 侧滑菜单Item定义
	private static final int ITEM_MY_ACTIVE = 0; // 我的活动
	/**
	 * These positions must match the row order of SideMenuAdapter, since onItemClick switches on
	 * the clicked list position.
	 */
	private static final int ITEM_MY_POST = 1; // 我的岗位
	private static final int ITEM_MY_ORGANIZATION = 2; // 我的组织
	private static final int ITEM_MY_ATTENTION = 3; // 我的关注
	private static final int ITEM_RANKING = 4; //排行榜
	private static final int ITEM_SHARE = 5; //分享到其他平台
	//菜单弹出窗口
	private static final int POSITION_MENU_ACTIVITY = 0;
	/**
	 * Popup positions follow the order of the addAction calls in initMenuPopup: activity, then
	 * post, then organization.
	 */
	private static final int POSITION_MENU_POST = 1;
	private static final int POSITION_MENU_ORGANIZATION = 2;
	/**
	 * Sent as the "page_code" extra when the personal list screens are opened from the side menu.
	 */
	private static final String PAGE_MY_POST = "page_my_post";
	private static final String PAGE_MY_ACTIVITIES = "page_my_activities";
	private static final String PAGE_MY_ATTENTION_ACTIVITIES = "page_my_attention_activities";
	private Button registerBtn;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 配置不同屏幕布局
		setContentView(R.layout.activity_slidingmenu_main);

		initActionBar();

		// Looks up the side-menu header views that setUser fills, so it must run before onResume
		// calls setUser.
		initSlidingMenu();

		initTabView();

		initMenuPopup();

		// Filter conditions are fetched once per creation, and the result goes only to shared
		// storage, not to any view here.
		getCondition();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts an async refresh and then immediately paints the locally cached user; when the
		// response arrives, setUser runs again with the merged data.
		getUserInfo();
		setUser(LocalApplication.getInstance().user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//取消网络访问请求
		LocalApplication.getInstance().httpUtils.cancelRequests();
	}
	/**
	 * Posts the current user code to the user-info endpoint. On a success RetCode, the "Msg"
	 * object is merged into the shared application user and the header is repainted. Network
	 * errors are ignored and JSON errors are only printed, so the cached user stays on screen.
	 */
	private void getUserInfo() {
		String apiUrl = HttpAPI.GET_USER_INFO;
		try {
			JSONObject params = new JSONObject();
			params.put("UserCode",
					LocalApplication.getInstance().user.getUserCode());
			Map<String, String> getParams = LocalApplication.getInstance().httpUtils
					.getRequestParams(params);
			LocalApplication
					.getInstance()
					.httpUtils
					.getStringForPost(apiUrl, getParams,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String responseBody) {
									Logger.d(TAG, "getUserInfo:"+ responseBody);
									try {
										JSONObject responseObject = new JSONObject(
												responseBody);
										String resultCode = responseObject
												.getString("RetCode");
										// Any RetCode other than RESPONSE_OK leaves the local user
										// unchanged.
										if (HttpAPI.RESPONSE_OK
												.equals(resultCode)) {
											JSONObject json = responseObject
													.getJSONObject("Msg");
											LocalApplication.getInstance().user
													.setUser(json);
											
											setUser(LocalApplication.getInstance().user);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取筛选条件，供活动、岗位、组织列表使用
	 */
	private void getCondition() {
		try {
			Map<String, String> params = LocalApplication.getInstance().httpUtils
					.getRequestParams(new JSONObject());
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_CONDITION, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String responseBody) {
							try {
								JSONObject responseObject = new JSONObject(responseBody);
								// The four arrays are saved in order under their own keys. A
								// missing array makes getJSONArray throw JSONException, which
								// stops the remaining saves but keeps the ones already stored.
								if (HttpAPI.RESPONSE_OK.equals(responseObject.getString("RetCode"))) {
									SharedUtils.saveData(MainActivity.this, "area_collect_key", responseObject.getJSONArray("AreaCollect"));
									SharedUtils.saveData(MainActivity.this, "type_collect_key", responseObject.getJSONArray("TypeCollect"));
									SharedUtils.saveData(MainActivity.this, "status_collect_key", responseObject.getJSONArray("StatusCollect"));
									SharedUtils.saveData(MainActivity.this, "day_collect_key", responseObject.getJSONArray("DayCollect"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置用户信息
	 */
	private void setUser(User user) {
		// The branch follows stored credentials, not the contents of user, so a logged-out state
		// always shows the placeholder header and the default photo.
		if (isUserLogined()) {
			ImageLoader.loadImage(getApplicationContext(),
					user.getHeadImg(), actionBarUserPhoto,
					R.drawable.icon_default_user_photo);
			ImageLoader.loadImage(getApplicationContext(),
					user.getHeadImg(), leftMenuUserPhoto,
					R.drawable.icon_default_user_photo);

			userNickName.setText(user.getUserName());
			String mobile = user.getMobile();
			// Masks the middle of the number. For "12345678901", the first three characters "123"
			// are kept, "****" replaces indexes 3 to 6, and the tail from index 7 adds "8901",
			// giving "123****8901".
			StringBuilder builder = new StringBuilder(mobile.substring(0, 3));
			builder.append("****");
			builder.append(mobile.substring(7, mobile.length()));
			userMobile.setText(builder.toString());
			workService.setText(user.getWorkServiceTime());
			retireService.setText(user.getRetireServiceTime());
			schoolService.setText(user.getSchoolServiceTime());
			score.setText(user.getScore() + "积分");

			userMobile.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);

			// Only an auth value of "0" keeps the professional-registration button visible; any
			// other value hides it.
			if (user.getAuth().equals("0")) {
				registerBtn.setVisibility(View.VISIBLE);
			} else {
				registerBtn.setVisibility(View.GONE);
			}
		} else {
			userNickName.setText("点击登陆");
			workService.setText("0");
			retireService.setText("0");
			schoolService.setText("0");
			actionBarUserPhoto.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_default_user_photo));
			leftMenuUserPhoto.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_default_user_photo));
			// Logged-out users also see the button, and onClick sends them to the login screen
			// when they tap it.
			registerBtn.setVisibility(View.VISIBLE);

			userMobile.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
		}
	}

	/**
	 * The header photo opens the side menu and the more button shows the popup, both through
	 * onClick.
	 */
	private void initActionBar() {
		actionBarUserPhoto = (RoundImageView) findViewById(R.id.img_actionbar_user_photo);
		actionBarTitle = (TextView) findViewById(R.id.txt_actionbar_title);
		actionBarTitle.setText(R.string.app_name);

		actionBarUserPhoto.setOnClickListener(this);
		findViewById(R.id.btn_menu_more).setOnClickListener(this);
	}

	private void initSlidingMenu() {
		// When the layout already contains the left fragment, an empty view is put behind and
		// sliding is turned off. Otherwise the side menu layout is placed behind and can be
		// dragged open.
		if (findViewById(R.id.main_left_fragment) == null) {
			setBehindContentView(R.layout.main_left_layout);
			getSlidingMenu().setSlidingEnabled(true);
			// 边缘触摸滑动
			getSlidingMenu().setTouchModeAbove(0);
		} else {
			View leftView = new View(this);
			setBehindContentView(leftView);
			getSlidingMenu().setSlidingEnabled(false);
			// 禁止触摸滑动
			getSlidingMenu().setTouchModeAbove(2);
		}

		slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setBackgroundResource(R.drawable.icon_slidingmenu_bg);

		slidingMenu
				.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
					@Override
					public void transformCanvas(Canvas canvas,
							float percentOpen) {
						// The behind menu grows from 75% to full size as it opens; at percentOpen
						// 0.5 the scale is 0.875. The pivot sits left of the canvas.
						float f = (float) (0.75 + 0.25 * percentOpen);
						canvas.scale(f, f, -canvas.getWidth() / 2,
								canvas.getHeight() / 2);
					}
				});
		slidingMenu
				.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
					@Override
					public void transformCanvas(Canvas canvas,
							float percentOpen) {
						// Content shrinks to 80% when the menu is fully open (0.5 open gives 0.9).
						// The action bar photo fades with the same fraction and is fully
						// transparent at full open.
						float scale = (float) (1 - percentOpen * 0.2);
						canvas.scale(scale, scale, 0, canvas.getHeight() / 2);

						float alpha = (float) (1 - percentOpen);
						actionBarUserPhoto.setAlpha(alpha);
					}
				});

		// 侧滑菜单组件实例化
		leftMenuUserPhoto = (RoundImageView) findViewById(R.id.id_user_photo);
		userNickName = (TextView) findViewById(R.id.id_user_nickname);
		userMobile = (TextView) findViewById(R.id.id_user_mobile);
		registerBtn = (Button) findViewById(R.id.id_register_profession);
		// registerBtn must be found here, because every path through setUser changes its
		// visibility.
		registerBtn.setOnClickListener(this);

		// Row clicks go to onItemClick, whose positions are the ITEM_ constants.
		ListView slideMenu = (ListView) findViewById(R.id.list_slidemenu);
		SideMenuAdapter adapter = new SideMenuAdapter(this);
		slideMenu.setAdapter(adapter);
		slideMenu.setOnItemClickListener(this);
		findViewById(R.id.id_user_settings).setOnClickListener(this);
		findViewById(R.id.app_settings).setOnClickListener(this);

		workService = (TextView) findViewById(R.id.id_workservicetime);
		retireService = (TextView) findViewById(R.id.id_retireservicetime);
		schoolService = (TextView) findViewById(R.id.id_schoolservicetime);
		score = (TextView) findViewById(R.id.id_score);
	}

	/**
	 * Home and find each host a child activity. The text views in tabTitleViews must stay in the
	 * same order as the tag numbers.
	 */
	private void initTabView() {
		tabHost = getTabHost();
		tabHost.setup();

		tabTitleViews = new ArrayList<TextView>(4);
		tabTitleViews.add((TextView) findViewById(R.id.tab_home_text));
		tabTitleViews.add((TextView) findViewById(R.id.tab_find_text));
		// Home starts highlighted to match setCurrentTabByTag(HOME) below, because onTabChanged
		// only recolors the view it remembers as selected.
		selectTextView = tabTitleViews.get(0);
		selectTextView.setTextColor(getResources().getColor(
				R.color.tab_text_selected));

		// 初始化TabSpec
		TabHost.TabSpec homeSpec = tabHost.newTabSpec(HOME).setIndicator(HOME)
				.setContent(new Intent(this, HomeActivity.class));
		tabHost.addTab(homeSpec);
		TabHost.TabSpec findSpec = tabHost.newTabSpec(FIND).setIndicator(FIND)
				.setContent(new Intent(this, FindActivity.class));
		tabHost.addTab(findSpec);

		findViewById(R.id.layout_home).setOnClickListener(this);
		findViewById(R.id.layout_find).setOnClickListener(this);
		findViewById(R.id.tab_scan).setOnClickListener(this);
		tabHome = (ImageView) findViewById(R.id.tab_home_img);
		tabFind = (ImageView) findViewById(R.id.tab_find_img);
		// The listener is attached after the first selection, so the initial switch to home never
		// reaches onTabChanged; the highlight set above stands in for it.
		tabHost.setCurrentTabByTag(HOME);
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * The order of the addAction calls defines the positions the click listener switches on.
	 */
	private void initMenuPopup() {
		menuPopup = new MenuPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		menuPopup.addAction(new MenuItem(MainActivity.this, "活动",
				R.drawable.icon_menu_activity));
		menuPopup.addAction(new MenuItem(MainActivity.this, "岗位",
				R.drawable.icon_menu_post));
		menuPopup.addAction(new MenuItem(MainActivity.this, "组织",
				R.drawable.icon_menu_unit));
		menuPopup.setItemOnClickListener(new MenuPopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(MenuItem item, int position) {
				switch (position) {
				case POSITION_MENU_ACTIVITY: {
					openActivity(ActivityAndPostActivity.class);
					break;
				}
				case POSITION_MENU_POST: {
					Bundle bundle = new Bundle();
					// The post entry opens the same screen as activities but with tab_id 1, while
					// the activity entry sends no extras.
					bundle.putInt("tab_id", 1);
					openActivity(ActivityAndPostActivity.class, bundle);
					break;
				}
				case POSITION_MENU_ORGANIZATION: {
					openActivity(OrganizationActivity.class);
					break;
				}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles every clickable view of the action bar, the tab bar and the side menu header.
		switch (v.getId()) {
		case R.id.img_actionbar_user_photo: {
			slidingMenu.showMenu(true);
			break;
		}
		case R.id.btn_menu_more: {
			menuPopup.show(v);
			break;
		}
		case R.id.layout_home: {
			tabHost.setCurrentTabByTag(HOME);
			break;
		}
		case R.id.layout_find: {
			tabHost.setCurrentTabByTag(FIND);
			break;
		}
		// For a logged-in user, the scan tab opens the timer screen when is_check_key is stored
		// true under their user code, and the QR capture screen otherwise. Logged-out users get a
		// prompt and the login screen.
		case R.id.tab_scan: {
			if (isUserLogined()) {
				boolean isCheck = (Boolean) SharedUtils
						.getData(MainActivity.this,
								LocalApplication.getInstance().user
										.getUserCode(), "is_check_key", false);
				if (isCheck) {
					Intent intent = new Intent();
					intent.setClass(this, TimerActivity.class);
					startActivity(intent);
					break;
				} else {
					Intent intent = new Intent();
					intent.setClass(this, CaptureActivity.class);
					// REORDER_TO_FRONT brings an existing capture screen forward instead of
					// stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					break;
				}
			} else {
				ToastMaker.showShortToast(R.string.please_login);
				openActivity(LoginActivity.class);
			}
			break;
		}
		case R.id.id_user_settings: {
			if (isUserLogined()) {
				openActivity(UserSettingsActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		}
		case R.id.id_register_profession: {
			if (isUserLogined()) {
				Bundle bundle = new Bundle();
				// WebViewActivity builds the signed professional-registration URL from this
				// pageId.
				bundle.putInt("pageId", HttpAPI.PAGE_AUTH_PROFESSION);
				openActivity(WebViewActivity.class, bundle);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		}
		// App settings open without a login check.
		case R.id.app_settings: {
			openActivity(AppSettingsActivity.class);
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The four personal entries need stored credentials; ranking and share do not.
		switch (position) {
		case ITEM_MY_ACTIVE: {
			if (isUserLogined()) {
				Bundle bundle = new Bundle();
				bundle.putString("page_code", PAGE_MY_ACTIVITIES);
				openActivity(MyActivitiesActivity.class, bundle);
			} else {
				showLoginToast();
				openActivity(LoginActivity.class);
			}
			break;
		}
		case ITEM_MY_POST: {
			if (isUserLogined()) {
				Bundle bundle = new Bundle();
				bundle.putString("page_code", PAGE_MY_POST);
				openActivity(MyActivitiesActivity.class, bundle);
			} else {
				showLoginToast();
				openActivity(LoginActivity.class);
			}
			break;
		}
		case ITEM_MY_ORGANIZATION: {
			if (isUserLogined()) {
				Bundle bundle = new Bundle();
				bundle.putString("page_code", PAGE_MY_POST);
				openActivity(MyOrganizationActivity.class, bundle);
			} else {
				showLoginToast();
				openActivity(LoginActivity.class);
			}
			break;
		}
		case ITEM_MY_ATTENTION: {
			if (isUserLogined()) {
				Bundle bundle = new Bundle();
				bundle.putString("page_code", PAGE_MY_ATTENTION_ACTIVITIES);
				openActivity(MyActivitiesActivity.class, bundle);
			} else {
				showLoginToast();
				openActivity(LoginActivity.class);
			}
			break;
		}
		case ITEM_RANKING:{
			Bundle bundle = new Bundle();
			// The ranking page is opened for guests as well, and WebViewActivity appends the login
			// state to its URL.
			bundle.putInt("pageId", HttpAPI.PAGE_VOLUNTEER_RANKING);
			openActivity(WebViewActivity.class, bundle);
			break;
		}
		case ITEM_SHARE:{
			// Puts four platforms on the share board. Tapping one calls shareBoardlistener, which
			// shares the same content on that platform, and the outcome ends in an umShareListener
			// toast.
			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[4];
			displaylist[0] = SHARE_MEDIA.WEIXIN;
			displaylist[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
			displaylist[2] = SHARE_MEDIA.QQ;
			displaylist[3] = SHARE_MEDIA.QZONE;
			new ShareAction(this).setDisplayList( displaylist )
			.withText(getString(R.string.app_description))
			.withTitle(getString(R.string.app_name))
			.withTargetUrl("http://www.portal.example/App")
			.withMedia(new UMImage(this, R.drawable.ic_launcher))
	        .setListenerList(umShareListener,umShareListener)
	        .setShareboardclickCallback(shareBoardlistener)
	        .open();
			break;
		}
		}
	}

	/**
	 * Used by both the board and the single-platform share to report success, failure or cancel
	 * with a toast.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MainActivity.this,
					getString(R.string.share_success), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MainActivity.this, getString(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MainActivity.this, getString(R.string.share_cancel),
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Runs when a platform is picked on the board opened in onItemClick.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			new ShareAction(MainActivity.this)
					.setPlatform(share_media)
					.setCallback(umShareListener)
					.withTitle(getString(R.string.app_name))
					.withText(getString(R.string.app_description))
	    			.withMedia(new UMImage(MainActivity.this, R.drawable.ic_launcher))
					.withTargetUrl("http://www.portal.example/App")
					.share();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to UMShareAPI for the share flows started from the side
		// menu.
		UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unhighlights the previous tab, then derives the index from the tag: "2" gives index 1, so
	 * the find tab's text and icon turn selected and the action bar shows the find title.
	 */
	@Override
	public void onTabChanged(String tabId) {
		selectTextView.setTextColor(getResources().getColor(
				R.color.tab_text_normal));
		int index = Integer.valueOf(tabId) - 1;
		tabHost.setCurrentTabByTag(tabId);
		selectTextView = tabTitleViews.get(index);
		selectTextView.setTextColor(getResources().getColor(
				R.color.tab_text_selected));

		// Both icons are reset first, so only the chosen tab ends up with its selected image.
		tabHome.setImageResource(R.drawable.icon_tab_home);
		tabFind.setImageResource(R.drawable.icon_tab_find);
		switch (index) {
		case 0:
			tabHome.setImageResource(R.drawable.icon_tab_home_selected);
			actionBarTitle.setText(R.string.app_name);
			break;
		case 1:
			tabFind.setImageResource(R.drawable.icon_tab_find_selected);
			actionBarTitle.setText(R.string.find);
			break;
		}
	}

	/**
	 * Login is inferred from a non-empty stored account and password. A missing value defaults to
	 * an empty string and counts as logged out.
	 */
	private boolean isUserLogined() {
		String account = SharedUtils.getData(MainActivity.this,
				"user_account_key", "").toString();
		String password = SharedUtils.getData(MainActivity.this,
				"user_password_key", "").toString();
		return !account.isEmpty() && !password.isEmpty()
				&& !password.equals("");
	}
	
	private void showLoginToast() {
		Toast.makeText(this.getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT)
				.show();
	}
}
