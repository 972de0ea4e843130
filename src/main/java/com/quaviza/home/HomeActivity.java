/*
 * Runs the home tab: a pull-to-refresh list of activity and post entries below a rotating advert
 * banner, plus a one-shot location fix and an app update prompt. onCreate first fills the banner
 * and list from the JSON arrays cached under "homeadvkey" and "homestationcollectkey", then calls
 * getHomeLst, whose success listener overwrites both cache entries and redraws from the fresh
 * arrays. The adapter and the item-click handler share one activityModels list that is refilled in
 * place. Each onResume starts a new single location request, whose converted coordinates go into
 * the same cache under "latkey" and "lngkey".
 */
package com.quaviza.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.quaviza.activityandpost.ActivityAndPostActivity;
import com.quaviza.activityandpost.ActivityDetailActivity;
import com.quaviza.adapter.HomeActivityAdapter;
import com.quaviza.cache.ACache;
import com.quaviza.http.HttpAPI;
import com.quaviza.model.ActivityModel;
import com.quaviza.model.AdvCollectModel;
import com.quaviza.nbvolunteer.BaseTabActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.nbvolunteer.WebViewActivity;
import com.quaviza.util.AppConfig;
import com.quaviza.util.CoordinateConvert;
import com.quaviza.util.Logger;
import com.quaviza.views.AdvertPollView;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.dialog.animation.BounceEnter.BounceTopEnter;
import com.quaviza.views.dialog.animation.SlideExit.SlideBottomExit;
import com.quaviza.views.dialog.dialog.listener.OnBtnClickL;
import com.quaviza.views.dialog.dialog.widget.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert header and the "more" footer are inflated with a null parent in initView, which is
 * the lint warning being suppressed.
 */
@SuppressLint("InflateParams")
public class HomeActivity extends BaseTabActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdvertPollView.MyOnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Type codes compared with AdvCollectModel.getType() in the banner click handler; for list
	 * rows only TYPE_ACTIVITY is checked, any other value opens the detail page with from_page 1.
	 */
	private static final int TYPE_ACTIVITY = 0;
	private static final int TYPE_POST = 1;
	private static final int TYPE_NEWS = 2;
	private static final int TYPE_ADVERT = 3;
	private static final int TYPE_OTHER = 9;

	private PullToRefreshListView refreshListView;
	/**
	 * Holds the AdvertPollView and its indicator layout; it is added to the list once, and
	 * initAdvert only looks views up inside it.
	 */
	private View advertHeader;
	private AdvertPollView advertPollView;
	/**
	 * Stays INVISIBLE until the first non-null list data arrives, from the cache or from the
	 * server.
	 */
	private View moreFooter;

	/**
	 * The same instance is given to the adapter in onCreate and is never reassigned, so every
	 * refresh clears and refills it before notifyDataSetChanged.
	 */
	private ArrayList<ActivityModel> activityModels;
	private HomeActivityAdapter adapter;
	/**
	 * Rebuilt on each initAdvert call; the banner click handler indexes into it by the position
	 * AdvertPollView reports.
	 */
	private ArrayList<AdvCollectModel> advCollectModels;

	/**
	 * 定位相关参数
	 */
	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationClientOption = null;
	/**
	 * Records the converted fix in the cache and always stops the client first, so a listener
	 * callback never leaves location running.
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stopLocation();
			}
			// An error code of 0 is treated as success; any other code is only logged and leaves
			// earlier cached coordinates as they were.
			if (location.getErrorCode() == 0) {
				LatLng latLng = CoordinateConvert.gcj02ToBd09(location.getLatitude(), location.getLongitude());
				ACache.get(HomeActivity.this).put("latkey", String.valueOf(latLng.latitude));
				ACache.get(HomeActivity.this).put("lngkey", String.valueOf(latLng.longitude));
			} else {
				Logger.d(TAG, "定位失败 ：" + location.getErrorCode() + " " + location.getErrorInfo());
			}
		}

	};

	/**
	 * Handles the home list response and renders it only when RetCode matches HttpAPI.RESPONSE_OK;
	 * otherwise just RetMsg is logged.
	 */
	Response.Listener<String> sucess = new Response.Listener<String>() {

		@Override
		public void onResponse(String responStr) {
			try {
				JSONObject responObj = new JSONObject(responStr);
				Logger.d(TAG, "getHomeLst:" + responStr);
				if (HttpAPI.RESPONSE_OK.equals(responObj.getString("RetCode"))) {
					JSONArray advCollectArray = responObj.getJSONArray("AdvCollect");
					JSONArray stationCollectArray = responObj.getJSONArray("StationCollect");
					// Both arrays are cached before anything is drawn, so the next onCreate can
					// show this same data before its own request returns.
					ACache.get(HomeActivity.this).put("homeadvkey", advCollectArray);
					ACache.get(HomeActivity.this).put("homestationcollectkey", stationCollectArray);
					initAdvert(advCollectArray);
					activityModels.clear();
					activityModels.addAll(parseJson(stationCollectArray));
					adapter.notifyDataSetChanged();
					if (moreFooter.getVisibility() == View.INVISIBLE) {
						moreFooter.setVisibility(View.VISIBLE);
					}
				} else {
					Logger.d(TAG, responObj.getString("RetMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastMaker.showShortToast(R.string.loading_error);
			} finally {
				// Runs on success, on a non-OK code and on parse errors alike, so the
				// pull-to-refresh spinner is always released.
				refreshListView.onRefreshComplete();
			}
		}
	};
	/**
	 * Network failures also end the refresh spinner, leaving the cached or earlier list on screen.
	 */
	Response.ErrorListener error = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshListView.onRefreshComplete();
			ToastMaker.showShortToast(R.string.network_error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The list and adapter must exist before initView, which attaches the adapter to the list
		// view.
		activityModels = new ArrayList<ActivityModel>();
		adapter = new HomeActivityAdapter(this, activityModels);
		initView();
		// getAsJSONArray gives null when nothing is cached yet; initAdvert then does nothing and
		// the banner stays empty until the server answers.
		initAdvert(ACache.get(HomeActivity.this).getAsJSONArray("homeadvkey"));
		final JSONArray activityModelsArray = ACache.get(HomeActivity.this).getAsJSONArray("homestationcollectkey");
		if (null != activityModelsArray) {
			activityModels.clear();
			activityModels.addAll(parseJson(activityModelsArray));
			adapter.notifyDataSetChanged();
			if (moreFooter.getVisibility() == View.INVISIBLE) {
				moreFooter.setVisibility(View.VISIBLE);
			}
		}
		// Runs even when cached data was shown, so the screen is always refreshed from the network
		// once per creation.
		getHomeLst();
		checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new one-shot location request is made on every resume, not only at creation.
		getLocation();
		// The poll view is only set once initAdvert has had a non-null array, hence the null check
		// before starting and stopping its timer.
		if (null != advertPollView) {
			advertPollView.startTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != advertPollView) {
			advertPollView.stopTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != locationClient) {
            locationClient.onDestroy();
        }
		// Pairs with the register call in checkUpdate.
		PgyUpdateManager.unregister();
	}

	private void checkUpdate() {
		// In the update dialog the first button only closes it; the second starts a download of
		// the URL read from the update result and then closes it.
		PgyUpdateManager.register(HomeActivity.this, new UpdateManagerListener() {

			@Override
			public void onUpdateAvailable(final String result) {
				final AppBean appBean = getAppBeanFromString(result);
				final MaterialDialog dialog = new MaterialDialog(HomeActivity.this);
				dialog.content(getString(R.string.app_update_msg)).title(getString(R.string.update_prompt))
						.btnText(getString(R.string.cancel), getString(R.string.ok)).showAnim(new BounceTopEnter())
						.dismissAnim(new SlideBottomExit()).show();
				dialog.setOnBtnClickL(new OnBtnClickL() {

					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				}, new OnBtnClickL() {

					@Override
					public void onBtnClick() {
						startDownloadTask(HomeActivity.this, appBean.getDownloadURL());
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onNoUpdateAvailable() {
			}
		});
	}

	private void getLocation() {
		// Any earlier client is destroyed before a new one is made, so repeated resumes don't
		// leave several clients running.
		if (null != locationClient) {
			locationClient.onDestroy();
		}
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(mLocationListener);
		locationClientOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		// Only a single fix is requested; the listener also stops the client after its first
		// callback.
		locationClientOption.setOnceLocation(true);
		locationClient.setLocationOption(locationClientOption);
		locationClient.startLocation();
	}

	private void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.id_home_list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setAdapter(adapter);
		// The "last updated" label is set once here to the time the view was built and is not
		// changed after later refreshes.
		CharSequence label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		advertHeader = LayoutInflater.from(this).inflate(R.layout.home_advert_header, null);
		refreshListView.getRefreshableView().addHeaderView(advertHeader);
		moreFooter = LayoutInflater.from(this).inflate(R.layout.home_more_footer, null);
		refreshListView.getRefreshableView().addFooterView(moreFooter);
		// The footer's button is the only view given this activity as its click listener, so
		// onClick always means "more".
		moreFooter.findViewById(R.id.btn_more_footer).setOnClickListener(this);
		moreFooter.setVisibility(View.INVISIBLE);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(this);
	}

	private void initAdvert(JSONArray advArray) {
		if (null != advArray) {
			try {
				advertPollView = (AdvertPollView) advertHeader.findViewById(R.id.adgallery);
				LinearLayout ovalLayout = (LinearLayout) advertHeader.findViewById(R.id.ovalLayout);
				advCollectModels = new ArrayList<AdvCollectModel>();
				for (int i = 0; i < advArray.length(); i++) {
					AdvCollectModel advModel = new AdvCollectModel();
					advModel.setAdvCollectModel(advArray.getJSONObject(i));
					advCollectModels.add(advModel);
				}
				advertPollView.init(HomeActivity.this, advCollectModels, 3000, ovalLayout);
				advertPollView.setMyOnItemClickListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 解析数据
	private List<ActivityModel> parseJson(JSONArray dataArray) {
		List<ActivityModel> models = new ArrayList<ActivityModel>();
		if (null == dataArray) {
			models = null;
		} else {
			try {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					ActivityModel Model = new ActivityModel();
					Model.setActivityModel(dataObj);
					models.add(Model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	/**
	 * Always requests page 1 with AppConfig.DEFAULT_PAGE_SIZE, so a pull-to-refresh replaces the
	 * list and never appends to it.
	 */
	public void getHomeLst() {
		try {
			JSONObject paraObj = new JSONObject();
			paraObj.put("PageIndex", 1);
			paraObj.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);
			Map<String, String> httpMap = LocalApplication.getInstance().httpUtils.getRequestParams(paraObj);
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_HOME_LST, httpMap, sucess, error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the combined activity and post screen with tab_id 1.
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, ActivityAndPostActivity.class);
		intent.putExtra("tab_id", 1);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the footer row follows the last item
		if (position >= 2 && position - 2 < activityModels.size()) {
			ActivityModel tmpModel = activityModels.get(position - 2);
			Bundle bundle = new Bundle();
			bundle.putInt("from_page", tmpModel.getType() == TYPE_ACTIVITY ? 0 : 1);
			bundle.putString("activity_id", tmpModel.getActivityId());
			openActivity(ActivityDetailActivity.class, bundle, 0);
		}
	}

	@Override
	public void onItemClick(int curIndex) {
		// curIndex is used directly as an index into the list built by the last initAdvert call.
		AdvCollectModel tmpModel = advCollectModels.get(curIndex);
		int type = tmpModel.getType();
		switch (type) {
		case TYPE_ACTIVITY:
		case TYPE_POST:
			Bundle bundle = new Bundle();
			bundle.putInt("from_page", type == TYPE_ACTIVITY ? 0 : 1);
			bundle.putString("activity_id", tmpModel.getId());
			openActivity(ActivityDetailActivity.class, bundle, 0);
			break;
		case TYPE_NEWS:
			goWebViewActivity(TYPE_NEWS, tmpModel.getTitle(), tmpModel.getUrl());
			break;
		case TYPE_ADVERT:
			openActivity(HomeAdvertActivity.class);
			break;
		// Hands the advert URL to any app that can view it via ACTION_VIEW instead of the in-app
		// web view.
		case TYPE_OTHER:
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(tmpModel.getUrl());
			mIntent.setData(content_url);
			startActivity(mIntent);
			break;
		// Type codes not listed above are ignored, so tapping such a banner does nothing.
		default:
			break;
		}
	}

	/**
	 * Passes the page id, title and address as extras under the keys "pageId", "title" and
	 * "web_address".
	 */
	private void goWebViewActivity(int pageId, String title, String url) {
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, WebViewActivity.class);
		intent.putExtra("pageId", pageId);
		intent.putExtra("title", title);
		intent.putExtra("web_address", url);
		startActivity(intent);
	}

	/**
	 * Pulling down reloads page 1 through the same success and error listeners used at creation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getHomeLst();
	}

}
