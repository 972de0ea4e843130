/*
 * Shows a paged list of activities fetched from the server, narrowed by four drop-down filters
 * (type, status, day span, area). The filter options come from JSON arrays cached under four keys;
 * picking an option stores its value in a field, updates that tab's title and reloads from page
 * one. getPostList posts the current filters, the cached location and a page index, then either
 * replaces the list on a pull-down or appends to it on a pull-up, advancing page. The adapter and
 * its list are created in onCreate and kept as fields, while the views are bound again in each
 * onCreateView.
 */
package com.quaviza.activityandpost;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaviza.adapter.PostAdapter;
import com.quaviza.cache.ACache;
import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.model.ActivityModel;
import com.quaviza.model.FilterModel;
import com.quaviza.nbvolunteer.BaseFragment;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.AppConfig;
import com.quaviza.util.Logger;
import com.quaviza.views.DropMultipleMenu;
import com.quaviza.views.EmptyView;
import com.quaviza.views.SingleListView;
import com.quaviza.views.ToastMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 *
 */
public class PostFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = PostFragment.class.getSimpleName();
	private DropMultipleMenu dropMultipleMenu;
	private PullToRefreshListView refreshListView;
	private ArrayList<ActivityModel> postModels;
	private PostAdapter postAdapter;
	private EmptyView emptyView;
	/**
	 * Next page to ask for on a pull-up. A successful pull-down sends PageIndex 1, resets page to
	 * 1 and then adds one, so page is 2; the following pull-up sends 2 and leaves page at 3.
	 */
	private int page = 1;

	/**
	 * Filter views in tab order: type, status, day, area. The index of each view is its tab
	 * position in dropMultipleMenu, and an empty list means the menu was not built.
	 */
	private ArrayList<View> viewArray = new ArrayList<View>();

	private SingleListView typeSelectView;
	private ArrayList<FilterModel> typeModels = new ArrayList<FilterModel>();
	/**
	 * This and the other filter fields (status, day, areaId) go straight into the request body;
	 * they stay null until defaults are applied or an option is picked.
	 */
	private String type;

	private SingleListView statusSelectView;
	private ArrayList<FilterModel> statusModels = new ArrayList<FilterModel>();
	private String status;

	private SingleListView daySelectView;
	private ArrayList<FilterModel> dayModels = new ArrayList<FilterModel>();
	private String day;

	private SingleListView areaSelectView;
	private ArrayList<FilterModel> areaModels = new ArrayList<FilterModel>();
	private String areaId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The base class's three-argument initView supplies the root view; the one-argument
		// overload below binds its children to fields.
		View rootView = initView(inflater, container, R.layout.fragment_post_list);
		initView(rootView);
		// A cached entry missing an expected key, or an empty array, throws here; the exception is
		// only printed and setup goes on.
		try {
			initDropMultipleMenu();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Has to follow the menu build, since it reads the first entry of each model list, and
		// come before the first load, so that request carries the defaults.
		initDefaultMultipleData();
		getPostList(true, true);
		return rootView;
	}
	
	/**
	 * The first entry of each filter list is the default selection and matches the titles set in
	 * initDropMultipleMenu. Without the menu (the conditions are not cached yet) the filters stay
	 * null and every post is asked for.
	 */
	private void initDefaultMultipleData() {
		if (viewArray.isEmpty()) {
			return;
		}
		type = typeModels.get(0).getFilterValue();
		status = statusModels.get(0).getFilterValue();
		day = dayModels.get(0).getFilterValue();
		areaId = areaModels.get(0).getFilterValue();
	}

	/**
	 * postAdapter wraps the same postModels list that getPostList clears and fills, so
	 * notifyDataSetChanged alone refreshes the rows.
	 */
	private void initData() {
		postModels = new ArrayList<ActivityModel>();
		postAdapter = new PostAdapter(getActivity(), postModels);
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		if (view == null) {
			return;
		}
		dropMultipleMenu = (DropMultipleMenu) view
				.findViewById(R.id.post_expandtab_view);
		dropMultipleMenu.setBackgroundColor(getResources()
				.getColor(R.color.white));

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.post_list);
		refreshListView.setAdapter(postAdapter);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page;
		// both reach this fragment through the OnRefreshListener2 callbacks.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The label is computed once, when the view is created, as an abbreviated date and time.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refreshListView.setOnItemClickListener(PostFragment.this);
		refreshListView.setOnRefreshListener(PostFragment.this);

		emptyView = (EmptyView) view.findViewById(R.id.post_empty_view);
		emptyView.bindView(refreshListView);
		// The retry button receives this fragment, the method name as a string and the arguments
		// (true, true), so renaming getPostList means changing this string as well.
		emptyView.buttonClick(this, "getPostList", true, true);
	}

	private void initDropMultipleMenu() throws JSONException {
		JSONArray statusJsonArray = SharedUtils.getJsonArray(getActivity(), "status_collect_key");
		JSONArray dayJsonArray = SharedUtils.getJsonArray(getActivity(), "day_collect_key");
		JSONArray areaJsonArray = SharedUtils.getJsonArray(getActivity(), "area_collect_key");
		JSONArray typeJsonArray = SharedUtils.getJsonArray(getActivity(), "type_collect_key");
		// A recreated view builds the menu again from empty lists.
		viewArray.clear();
		areaModels.clear();
		typeModels.clear();
		statusModels.clear();
		dayModels.clear();
		
		// All four arrays must be cached. If any one is missing, every model list and viewArray
		// stay empty, and requests then go out with null filters.
		if (areaJsonArray == null || typeJsonArray == null || statusJsonArray == null || dayJsonArray == null) {
			return;
		}
		FilterModel areaModel;
		// Area entries use the AreaName and AreaId keys, while the other three arrays use Name and
		// Code.
		for (int i = 0; i < areaJsonArray.length(); i++) {
			areaModel = new FilterModel();
			JSONObject area = areaJsonArray.getJSONObject(i);
			areaModel.setFilterName(area.getString("AreaName"));
			areaModel.setFilterValue(area.getString("AreaId"));
			areaModel.setHasChild(false);
			areaModels.add(areaModel);
		}
		
		FilterModel typeModel;
		for (int i = 0; i < typeJsonArray.length(); i++) {
			typeModel = new FilterModel();
			JSONObject type = typeJsonArray.getJSONObject(i);
			typeModel.setFilterName(type.getString("Name"));
			typeModel.setFilterValue(type.getString("Code"));
			typeModel.setHasChild(false);
			typeModels.add(typeModel);
		}
		FilterModel statusModel;
		for (int i = 0; i < statusJsonArray.length(); i++) {
			statusModel = new FilterModel();
			JSONObject type = statusJsonArray.getJSONObject(i);
			statusModel.setFilterName(type.getString("Name"));
			statusModel.setFilterValue(type.getString("Code"));
			statusModel.setHasChild(false);
			statusModels.add(statusModel);
		}
		
		FilterModel dayModel;
		for (int i = 0; i < dayJsonArray.length(); i++) {
			dayModel = new FilterModel();
			JSONObject type = dayJsonArray.getJSONObject(i);
			dayModel.setFilterName(type.getString("Name"));
			dayModel.setFilterValue(type.getString("Code"));
			dayModel.setHasChild(false);
			dayModels.add(dayModel);
		}
		// init filter menus
		areaSelectView = new SingleListView(getActivity(), areaModels);
		typeSelectView = new SingleListView(getActivity(), typeModels);
		statusSelectView = new SingleListView(getActivity(), statusModels);
		daySelectView = new SingleListView(getActivity(), dayModels);
		// The order of these adds fixes tab positions 0 to 3, which the setTitle indexes below and
		// getPositon rely on.
		viewArray.add(typeSelectView);
		viewArray.add(statusSelectView);
		viewArray.add(daySelectView);
		viewArray.add(areaSelectView);
		dropMultipleMenu.setValue(viewArray);
		// getJSONObject(0) needs each array to be non-empty; otherwise it throws, and onCreateView
		// catches the exception.
		dropMultipleMenu.setTitle(typeJsonArray.getJSONObject(0).getString("Name"), 0);
		dropMultipleMenu.setTitle(statusJsonArray.getJSONObject(0).getString("Name"), 1);
		dropMultipleMenu.setTitle(dayJsonArray.getJSONObject(0).getString("Name"), 2);
		dropMultipleMenu.setTitle(areaJsonArray.getJSONObject(0).getString("AreaName"), 3);
		// Each listener follows the same order: close the menu and retitle the tab, store the new
		// value, then reload page 1 with loading shown. The value must be stored before the reload
		// so the request uses it.
		typeSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
			@Override
			public void getValue(String name, String value) {
				onRefresh(typeSelectView, name, value);
				type = value;
				getPostList(true, true);
			}
		});
		statusSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
			@Override
			public void getValue(String name, String value) {
				onRefresh(statusSelectView, name, value);
				status = value;
				getPostList(true, true);
			}
		});
		daySelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
			@Override
			public void getValue(String name, String value) {
				onRefresh(daySelectView, name, value);
				day = value;
				getPostList(true, true);
			}
		});
		areaSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
			@Override
			public void getValue(String name, String value) {
				onRefresh(areaSelectView, name, value);
				areaId = value;
				getPostList(true, true);
			}
		});
	}

	/**
	 * Closes the open drop-down, finds the tab that owns the view and retitles it only if the name
	 * changed. A view not in viewArray gives -1 and leaves every title as it is.
	 */
	private void onRefresh(View view, String name, String value) {
		dropMultipleMenu.onPressBack();
		int position = getPositon(view);
		if (position >= 0
				&& !dropMultipleMenu.getTitle(position).equals(name)) {
			dropMultipleMenu.setTitle(name, position);
		}
	}
	
	/**
	 * Matches by reference, so only the exact SingleListView instances added to viewArray are
	 * found.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < viewArray.size(); i++) {
			if (viewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * isPullDown picks page 1 over the stored page and decides later whether results replace or
	 * extend the list; shouldShowLoading is handed to the empty view.
	 */
	private void getPostList(final Boolean isPullDown,
			Boolean shouldShowLoading) {
		emptyView.loading(shouldShowLoading);
		try {
			JSONObject body = new JSONObject();
			body.put("PageIndex", isPullDown ? 1 : page);
			body.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);
			body.put("Type", 1);
			body.put("AreaId", areaId);
			body.put("TypeId", type);
			body.put("TimeSpan", day);
			body.put("RunStatus", status);
			// The coordinates are read from ACache on each request, so the most recently cached
			// values are sent.
			body.put("Long",ACache.get(getActivity()).getAsString("lngkey"));
			body.put("Lat", ACache.get(getActivity()).getAsString("latkey"));
			Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(body);
			
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_ACTIVITY, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject result;
							try {
								result = new JSONObject(response);
								Logger.d(TAG, "getPostList:" + response);
					  			String retCode = result.getString("RetCode");
								// The reply is handled three ways by RetCode: data, no data, or
								// anything else, which counts as an error.
								if (HttpAPI.RESPONSE_OK.equals(retCode)) {
									emptyView.success();
									
									// Clearing before addAll makes a pull-down replace the old
									// rows instead of appending to them.
									if (isPullDown) {
										postModels.clear();
										page = 1;
									}
									postModels.addAll(parseJson(result.getJSONArray("Collect")));
									postAdapter.notifyDataSetChanged();
									page += 1;
								}else if (HttpAPI.RESPONSE_NO_DATA.equals(retCode)) {
									// No data on a pull-down means nothing matches the filters, so
									// the list is emptied and the empty state shown. On a pull-up
									// it means the end was reached: rows and page stay as they are
									// and only a toast appears.
									if (isPullDown) {
										postModels.clear();
										postAdapter.notifyDataSetChanged();
										emptyView.empty();
									}else {
										ToastMaker.showShortToast(R.string.no_more_data);
									}
								}
								else {
									// Other codes show the error state and leave the current rows
									// untouched.
									emptyView.error();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								emptyView.error();
							} finally {
								// Runs after success, no data, error codes and JSON failures
								// alike, so the pull indicator always stops.
								refreshListView.onRefreshComplete();
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.d(TAG, "error:" + error);
							// Transport failures also stop the pull indicator, since the success
							// listener's finally block is not reached here.
							emptyView.networkError();
							refreshListView.onRefreshComplete();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Converts each element through ActivityModel.setActivityModel. One malformed element throws
	 * and the whole page is dropped, because the caller's catch shows the error state before
	 * anything is added.
	 */
	private List<ActivityModel> parseJson(JSONArray postArray) throws JSONException {
		List<ActivityModel> list = new ArrayList<ActivityModel>();
		for (int i = 0; i < postArray.length(); i++) {
			JSONObject postObj = postArray.getJSONObject(i);
			ActivityModel postModel = new ActivityModel();
			postModel.setActivityModel(postObj);
			list.add(postModel);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("from_page", 1);
		// List positions run one ahead of postModels indexes: the first activity arrives as
		// position 1 and maps to index 0.
		bundle.putString("activity_id", postModels.get(position - 1).getActivityId());
		openActivity(ActivityDetailActivity.class,bundle, 0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads from page 1 without the empty view's loading state.
		getPostList(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the stored page and appends the results, again without the loading state.
		getPostList(false, false);
	}
}
