/*
 * Shows a paged, pull-to-refresh list of volunteer organizations fetched from the server,
 * optionally filtered by type and area chosen from a two-tab drop-down menu. onCreate builds the
 * adapter and list, builds the filter menus from JSON arrays cached in shared preferences, takes
 * the first entry of each as the default filter, then loads page 1. A filter choice or a pull-down
 * reloads from page 1 and replaces the list, while a pull-up asks for the stored next page and
 * appends to it. The page counter, the filter values and the model list are shared by the request
 * callbacks and the UI handlers.
 */
package com.quaviza.organization;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaviza.adapter.OrganizationAdapter;
import com.quaviza.cache.ACache;
import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.model.FilterModel;
import com.quaviza.model.OrganizationModel;
import com.quaviza.nbvolunteer.BaseActivity;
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

public class OrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = OrganizationActivity.class.getSimpleName();

	private PullToRefreshListView refreshListView;
	private DropMultipleMenu dropMultipleMenu;
	private EmptyView emptyView;

	private SingleListView areaSelectView, typeSelectView;

	private OrganizationAdapter organizationAdapter;

	private ArrayList<OrganizationModel> organizationModels;

	private String type, areaId;
	/**
	 * Next page for a pull-up: it is reset to 1 on a successful pull-down and incremented after
	 * every successful response, so after page 1 loads it holds 2.
	 */
	private int page = 1;

	/**
	 * Filter views in tab order, type at index 0 and area at index 1; an index here is also the
	 * menu title position that getPositon returns.
	 */
	private ArrayList<View> viewArray = new ArrayList<View>();
	private ArrayList<FilterModel> typeModels = new ArrayList<FilterModel>(), areaModels = new ArrayList<FilterModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_list);
		setActionTitle(R.string.organization);

		initData();
		initView();
		// A JSON failure here is only printed, so the list request below still runs.
		try {
			initDropMultipleMenu();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must run after initDropMultipleMenu, because it reads the filter models that method
		// fills.
		initDefaultMultipleData();
		getOrganizationList(true, true);
	}

	private void initDefaultMultipleData() {
		// 筛选条件尚未缓存时没有筛选菜单，不带筛选条件查询
		if (viewArray.isEmpty()) {
			return;
		}
		// Defaults are the first entry of each list, the same entries whose names
		// initDropMultipleMenu shows as the tab titles.
		type = typeModels.get(0).getFilterValue();
		areaId = areaModels.get(0).getFilterValue();
	}

	private void initData() {
		organizationModels = new ArrayList<OrganizationModel>();
		organizationAdapter = new OrganizationAdapter(this, organizationModels);
	}

	private void initView() {
		dropMultipleMenu = (DropMultipleMenu) findViewById(R.id.team_expandtab_view);
		dropMultipleMenu.setBackgroundColor(getResources().getColor(R.color.white));

		refreshListView = (PullToRefreshListView) findViewById(R.id.team_list);
		refreshListView.setAdapter(organizationAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(this);

		emptyView = (EmptyView) findViewById(R.id.team_empty_view);
		emptyView.bindView(refreshListView);
		// The empty view's retry button is bound to getOrganizationList by name, with arguments
		// for a first-page reload that shows the loading state, so the method name must keep
		// matching.
		emptyView.buttonClick(this, "getOrganizationList", true, true);
	}

	/** 初始化多选列表部分 **/
	private void initDropMultipleMenu() throws JSONException {
		JSONArray areas = SharedUtils.getJsonArray(this, "area_collect_key");
		JSONArray types = SharedUtils.getJsonArray(this, "type_collect_key");
		// Both arrays must be cached; otherwise no menu is built, viewArray stays empty and
		// requests go out with null type and area.
		if (areas == null || types == null) {
			return;
		}
		for (int i = 0; i < areas.length(); i++) {
			FilterModel model = new FilterModel();
			JSONObject object = areas.getJSONObject(i);
			model.setFilterName(object.getString("AreaName"));
			model.setFilterValue(object.getString("AreaId"));
			model.setHasChild(false);
			areaModels.add(model);
		}
		for (int i = 0; i < types.length(); i++) {
			FilterModel model = new FilterModel();
			JSONObject object = types.getJSONObject(i);
			model.setFilterName(object.getString("Name"));
			model.setFilterValue(object.getString("Code"));
			model.setHasChild(false);
			typeModels.add(model);
		}
		areaSelectView = new SingleListView(this, areaModels);
		typeSelectView = new SingleListView(this, typeModels);
		// Type is added before area so that it is tab 0 and area is tab 1, matching the setTitle
		// positions below.
		viewArray.add(typeSelectView);
		viewArray.add(areaSelectView);
		dropMultipleMenu.setValue(viewArray);
		dropMultipleMenu.setTitle(types.getJSONObject(0).getString("Name"), 0);
		dropMultipleMenu.setTitle(areas.getJSONObject(0).getString("AreaName"), 1);

		typeSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {

			@Override
			public void getValue(String showText, String values) {
				// The tab title is updated, then the new filter value is stored, then the list
				// reloads from page 1 with it.
				onRefresh(typeSelectView, showText, values);
				type = values;
				getOrganizationList(true, true);
			}
		});

		areaSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {

			@Override
			public void getValue(String showText, String values) {
				onRefresh(areaSelectView, showText, values);
				areaId = values;
				getOrganizationList(true, true);

			}
		});

	}

	/**
	 * Closes the open drop-down and shows the chosen text as the title of the tab that owns the
	 * view; a view not in viewArray gives -1 and leaves every title alone.
	 */
	private void onRefresh(View view, String showText, String values) {
		dropMultipleMenu.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !dropMultipleMenu.getTitle(position).equals(showText)) {
			dropMultipleMenu.setTitle(showText, position);
		}
	}

	/**
	 * Matches by reference identity and returns the tab index, or -1 when the view is not a filter
	 * tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < viewArray.size(); i++) {
			if (viewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/** 获取志愿组织信息 **/
	private void getOrganizationList(final Boolean isPullDown, Boolean isLoad) {
		emptyView.loading(isLoad);
		try {
			JSONObject params = new JSONObject();
			// For example, after two successful loads page is 3, so a pull-up asks for page 3.
			params.put("PageIndex", isPullDown ? 1 : page);
			params.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);
			params.put("AreaId", areaId);
			params.put("TypeCode", type);
			params.put("Long", ACache.get(this).getAsString("lngkey"));
			params.put("Lat", ACache.get(this).getAsString("latkey"));
			Map<String, String> map = LocalApplication.getInstance().httpUtils.getRequestParams(params);
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_ORGANIZATION, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						Logger.d(TAG, "getOrganizationList:" + response);
						String retCode = jsonObject.getString("RetCode");
						Logger.d(TAG, "RetCode:" + retCode);
						if (HttpAPI.RESPONSE_OK.equals(retCode)) {
							emptyView.success();
							// The reset happens only after a good response, so a failed pull-down
							// keeps the old list and page.
							if (isPullDown) {
								organizationModels.clear();
								page = 1;
							}
							organizationModels.addAll(parseJson(jsonObject.getJSONArray("Collect")));
							organizationAdapter.notifyDataSetChanged();
							page++;
						} else if (HttpAPI.RESPONSE_NO_DATA.equals(retCode)) {
							if (isPullDown) {
								organizationModels.clear();
								organizationAdapter.notifyDataSetChanged();
								emptyView.empty();
							} else {
								ToastMaker.showShortToast(R.string.no_more_data);
							}
						} else {
							emptyView.error();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						emptyView.error();
					} finally {
						// Stops the refresh indicator whether the response parsed or threw.
						refreshListView.onRefreshComplete();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d(TAG, "error:" + error);
					emptyView.networkError();
					refreshListView.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析志愿组织信息 **/
	private List<OrganizationModel> parseJson(JSONArray jsonArray) throws JSONException {
		List<OrganizationModel> models = new ArrayList<OrganizationModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			OrganizationModel model = new OrganizationModel();
			model.setOrganizationModel(jsonObject);
			models.add(model);
		}
		return models;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("from_page", 0);// 用来表示是从什么页面跳转过去的
		// List positions are offset by one from the model list, so position 1 opens the first
		// organization.
		bundle.putString("organization_id", organizationModels.get(position - 1).getOrganizationId());
		openActivity(OrganizationDetailActivity.class, bundle);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads page 1 without the full-screen loading state, since the pull
		// indicator is already showing.
		getOrganizationList(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up appends the stored page, also without the loading state.
		getOrganizationList(false, false);
	}
}
