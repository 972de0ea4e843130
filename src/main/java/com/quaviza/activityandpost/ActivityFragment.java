/*
 * Shows a paged, filterable list of activities, with a detail screen opening on tap. Filter
 * options come from four JSON arrays cached in SharedUtils; only when all four exist do they
 * become dropdowns for type, status, days and area in a DropMultipleMenu, and each selection
 * stores its code and reloads from page 1. getActivityList posts the filter fields and the cached
 * location to GET_ACTIVITY, then replaces or extends activityModels, the list ActivityAdapter
 * shows. onCreateView runs in a fixed order: build the menu, take each first entry as the default,
 * let an intent category override the type, then load.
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
import com.quaviza.adapter.ActivityAdapter;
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

public class ActivityFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private final static String TAG = ActivityFragment.class.getSimpleName();

    private String type; // 公益分类
    private String status; // 活动状态
    private String day; // 天数
    private String areaId;// 城区ID
    private DropMultipleMenu dropMultipleMenu;
    private ActivityAdapter activityAdapter;
    private ArrayList<ActivityModel> activityModels;
    private PullToRefreshListView refreshListView;
    private EmptyView emptyView;

    /**
     * Next page to request on pull-up: it starts at 1, rises by one after each successful load,
     * and is reset by a pull-down refresh.
     */
    private int page = 1;

    /**
     * The dropdown views in tab order: type 0, status 1, days 2, area 3. setTitle indexes and
     * getPositon rely on this order, and an empty list means no filter menu was built.
     */
    private ArrayList<View> viewArray = new ArrayList<View>();
    /**
     * Each model list matches its select view entry for entry, and index 0 is the default choice.
     */
    private ArrayList<FilterModel> typeModels = new ArrayList<FilterModel>();
    private ArrayList<FilterModel> statusModels = new ArrayList<FilterModel>();
    private ArrayList<FilterModel> dayModels = new ArrayList<FilterModel>();
    private ArrayList<FilterModel> areaModels = new ArrayList<FilterModel>();

    private SingleListView areaSelectView;
    private SingleListView typeSelectView;
    private SingleListView statusSelectView;
    private SingleListView daySelectView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, so the model list and adapter outlive a recreated view
        // and keep their items.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = initView(inflater, container, R.layout.fragment_activity_list);
        initView(view);
        // A JSONException from the cached arrays is only printed; the first load below still runs
        // with whatever filter state was set.
        try {
            initDropMultipleMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 先设置默认筛选值，再用传入的分类覆盖
        initDefaultMultipleData();
        // typeTitle holds the category code to match against filter values, and the local type
        // holds the display name for tab 0. The local shadows the field, so the field is set
        // through this.type.
        String typeTitle = getActivity().getIntent().getStringExtra("Code");
        String type = getActivity().getIntent().getStringExtra("Name");

        // The override needs both extras and a built menu.
        if (typeTitle != null && type != null && !viewArray.isEmpty()) {
            dropMultipleMenu.setTitle(type, 0);
            for (int i = 0; i < typeModels.size(); i++) {
                if (typeTitle.equals(typeModels.get(i).getFilterValue())) {
                    typeSelectView.setSelectedPosition(i);
                    this.type = typeModels.get(i).getFilterValue();
                }
            }
        }
        // First load: page 1 with the full loading indicator.
        getActivityList(true, true);
        return view;
    }

    private void initDefaultMultipleData() {
        // 筛选条件尚未缓存时没有筛选菜单，不带筛选条件查询
        if (viewArray.isEmpty()) {
            return;
        }
        // Every cached array needs at least one entry, because index 0 is read here and again for
        // the tab titles.
        type = typeModels.get(0).getFilterValue();
        status = statusModels.get(0).getFilterValue();
        day = dayModels.get(0).getFilterValue();
        areaId = areaModels.get(0).getFilterValue();
    }

    private void initData() {
        // 初始化列表数据
        activityModels = new ArrayList<ActivityModel>();
        activityAdapter = new ActivityAdapter(getActivity(), activityModels);
    }

    @SuppressLint("InflateParams")
    private void initView(View view) {

        if (view != null) {
            dropMultipleMenu = (DropMultipleMenu) view.findViewById(R.id.activity_expandtab_view);
            dropMultipleMenu.setBackgroundColor(getResources().getColor(R.color.white));
            refreshListView = (PullToRefreshListView) view.findViewById(R.id.activity_list);
            refreshListView.setAdapter(activityAdapter);
            // BOTH enables pull-down and pull-up, which call onPullDownToRefresh and
            // onPullUpToRefresh.
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            refreshListView.setOnItemClickListener(this);
            refreshListView.setOnRefreshListener(this);
            // 显示空View
            emptyView = (EmptyView) view.findViewById(R.id.activity_empty_view);
            emptyView.bindView(refreshListView);
            // getActivityList is passed by name as a string with the arguments true, true for the
            // retry button. Renaming the method is not caught by the compiler and breaks this
            // link.
            emptyView.buttonClick(this, "getActivityList", true, true);
        }
    }

    private void initDropMultipleMenu() throws JSONException {
        JSONArray statusJsonArray = SharedUtils.getJsonArray(getActivity(), "status_collect_key");
        JSONArray dayJsonArray = SharedUtils.getJsonArray(getActivity(), "day_collect_key");
        JSONArray areaJsonArray = SharedUtils.getJsonArray(getActivity(), "area_collect_key");
        JSONArray typeJsonArray = SharedUtils.getJsonArray(getActivity(), "type_collect_key");
        // 视图重建时从空列表重新初始化
        viewArray.clear();
        areaModels.clear();
        typeModels.clear();
        statusModels.clear();
        dayModels.clear();

        // 任一缓存缺失时不初始化筛选菜单
        if (areaJsonArray == null || typeJsonArray == null || statusJsonArray == null || dayJsonArray == null) {
            return;
        }
        FilterModel areaModel;
        // Area entries use the AreaName and AreaId keys; the other three lists use Name and Code.
        for (int i = 0; i < areaJsonArray.length(); i++) {
            areaModel = new FilterModel();
            JSONObject obj = areaJsonArray.getJSONObject(i);
            areaModel.setFilterName(obj.getString("AreaName"));
            areaModel.setFilterValue(obj.getString("AreaId"));
            areaModel.setHasChild(false);
            areaModels.add(areaModel);
        }

        FilterModel typeModel;
        for (int i = 0; i < typeJsonArray.length(); i++) {
            typeModel = new FilterModel();
            JSONObject obj = typeJsonArray.getJSONObject(i);
            typeModel.setFilterName(obj.getString("Name"));
            typeModel.setFilterValue(obj.getString("Code"));
            typeModel.setHasChild(false);
            typeModels.add(typeModel);
        }

        FilterModel statusModel;
        for (int i = 0; i < statusJsonArray.length(); i++) {
            statusModel = new FilterModel();
            JSONObject obj = statusJsonArray.getJSONObject(i);
            statusModel.setFilterName(obj.getString("Name"));
            statusModel.setFilterValue(obj.getString("Code"));
            statusModel.setHasChild(false);
            statusModels.add(statusModel);
        }

        FilterModel dayModel;
        for (int i = 0; i < dayJsonArray.length(); i++) {
            dayModel = new FilterModel();
            JSONObject obj = dayJsonArray.getJSONObject(i);
            dayModel.setFilterName(obj.getString("Name"));
            dayModel.setFilterValue(obj.getString("Code"));
            dayModel.setHasChild(false);
            dayModels.add(dayModel);
        }

        areaSelectView = new SingleListView(getActivity(), areaModels);
        typeSelectView = new SingleListView(getActivity(), typeModels);
        statusSelectView = new SingleListView(getActivity(), statusModels);
        daySelectView = new SingleListView(getActivity(), dayModels);
        // The order of these adds fixes the tab indexes used by setTitle below and by getPositon.
        viewArray.add(typeSelectView);
        viewArray.add(statusSelectView);
        viewArray.add(daySelectView);
        viewArray.add(areaSelectView);
        dropMultipleMenu.setValue(viewArray);

        // Tab titles start at each list's first entry, matching the defaults from
        // initDefaultMultipleData.
        dropMultipleMenu.setTitle(typeJsonArray.getJSONObject(0).getString("Name"), 0);
        dropMultipleMenu.setTitle(statusJsonArray.getJSONObject(0).getString("Name"), 1);
        dropMultipleMenu.setTitle(dayJsonArray.getJSONObject(0).getString("Name"), 2);
        dropMultipleMenu.setTitle(areaJsonArray.getJSONObject(0).getString("AreaName"), 3);

        // All four listeners follow the same steps: retitle the tab, store the chosen code, then
        // reload from page 1 with the loading indicator.
        typeSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
            @Override
            public void getValue(String showText, String code) {
                onRefresh(typeSelectView, showText);
                type = code;
                getActivityList(true, true);
            }
        });

        statusSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
            @Override
            public void getValue(String showText, String code) {
                onRefresh(statusSelectView, showText);
                status = code;
                getActivityList(true, true);
            }
        });

        daySelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
            @Override
            public void getValue(String showText, String code) {
                onRefresh(daySelectView, showText);
                day = code;
                getActivityList(true, true);
            }
        });

        areaSelectView.setOnSelectListener(new SingleListView.OnSelectListener() {
            @Override
            public void getValue(String showText, String code) {
                onRefresh(areaSelectView, showText);
                areaId = code;
                getActivityList(true, true);
            }
        });

    }

    /**
     * First calls onPressBack on the menu, then retitles the tab that owns view. The title changes
     * only when the view is found, so -1 is skipped, and when the text differs.
     */
    private void onRefresh(View view, String showText) {
        dropMultipleMenu.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !dropMultipleMenu.getTitle(position).equals(showText)) {
            dropMultipleMenu.setTitle(showText, position);
        }

    }

    /**
     * Matches by reference, not equals, and returns -1 for a view that is not in the menu.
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
     * With isPullDown true it requests page 1 and replaces the list; with false it requests page
     * and appends. After the first load page is 2, so a pull-up asks for 2 and leaves page at 3; a
     * pull-down asks for 1, clears the list, and leaves page at 2.
     */
    private void getActivityList(final Boolean isPullDown, Boolean isLoading) {
        emptyView.loading(isLoading);
        JSONObject obj = new JSONObject();
        try {
            obj.put("PageIndex", isPullDown ? 1 : page);
            obj.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);
            obj.put("Type", 0);
            // Android's JSONObject.put drops the key when the value is null, so unset filters are
            // left out of the request.
            obj.put("AreaId", areaId);
            obj.put("TypeId", type);
            obj.put("TimeSpan", day);
            obj.put("RunStatus", status);
            // The location comes from ACache and may be missing, which also leaves the key out.
            obj.put("Long", ACache.get(getActivity()).getAsString("lngkey"));
            obj.put("Lat", ACache.get(getActivity()).getAsString("latkey"));
            Map<String, String> map = LocalApplication.getInstance().httpUtils.getRequestParams(obj);
            LocalApplication.getInstance().httpUtils.getStringForPost(
                    HttpAPI.GET_ACTIVITY, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                Logger.d(TAG, "getActivityList:" + response);
                                String retCode = jsonObj.getString("RetCode");
                                // RESPONSE_OK loads items, RESPONSE_NO_DATA means an empty result,
                                // and any other code shows the error state without touching the
                                // list.
                                if (HttpAPI.RESPONSE_OK.equals(retCode)) {
                                    emptyView.success();
                                    if (isPullDown) {
                                        activityModels.clear();
                                        // page is set to 1 here and raised to 2 below, so the next
                                        // pull-up asks for page 2.
                                        page = 1;
                                    }
                                    activityModels.addAll(parseJson(jsonObj.getJSONArray("Collect")));
                                    activityAdapter.notifyDataSetChanged();
                                    page++;
                                } else if (HttpAPI.RESPONSE_NO_DATA.equals(retCode)) {
                                    // An empty refresh clears the list and shows the empty state.
                                    // An empty pull-up only shows a toast and leaves page
                                    // unchanged, so the next pull-up asks for the same page again.
                                    if (isPullDown) {
                                        activityModels.clear();
                                        activityAdapter.notifyDataSetChanged();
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
                                // The pull indicator is released whether the response parses or
                                // throws.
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
            // A failure while building the request body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Each element fills its own ActivityModel. One bad element throws before addAll in the
     * caller, so the whole batch is dropped.
     */
    private List<ActivityModel> parseJson(JSONArray jsonArray) throws JSONException {
        List<ActivityModel> activityModelsTemp = new ArrayList<ActivityModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            ActivityModel model = new ActivityModel();
            model.setActivityModel(obj);
            activityModelsTemp.add(model);
        }
        return activityModelsTemp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_page", 0);
        // List positions run one ahead of activityModels indexes: position 1 maps to index 0.
        bundle.putString("activity_id", activityModels.get(position - 1).getActivityId());
        // from_page 0 makes the detail screen use the activity title and activity URL prefix.
        openActivity(ActivityDetailActivity.class, bundle, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down reloads page 1 without the full loading indicator, since the pull header
        // already shows progress.
        getActivityList(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up requests page and appends the result to the list.
        getActivityList(false, false);

    }
}
