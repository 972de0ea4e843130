/*
 * Shows one of three server-side lists of the user's activities in a pull-to-refresh list and
 * opens the detail screen when a row is tapped. onCreate reads the "page_code" extra to choose the
 * endpoint and title, builds the shared activityModels list and its adapter, wires the list and
 * the empty view, then loads page 1. A pull-down reloads from page 1 and replaces the rows, while
 * a pull-up fetches the stored next page and appends it. One callback per request sets the
 * EmptyView state, updates page and stops the refresh animation.
 */
package com.quaviza.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaviza.activityandpost.ActivityDetailActivity;
import com.quaviza.adapter.MyActivitiesAdapter;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;
import com.quaviza.model.ActivityModel;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.AppConfig;
import com.quaviza.util.Logger;
import com.quaviza.views.EmptyView;
import com.quaviza.views.ToastMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitiesActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = MyActivitiesActivity.class.getSimpleName();

    private PullToRefreshListView refreshListView;
    private MyActivitiesAdapter adapter;
    private EmptyView emptyView;
    /**
     * Backing list shared with the adapter; it is only cleared and appended in place, never
     * replaced, so the adapter sees every change once notifyDataSetChanged is called.
     */
    private ArrayList<ActivityModel> activityModels;
    /**
     * Index of the next page a pull-up should fetch; after the first successful load it is 2,
     * because the pull-down path resets it to 1 and then increments it.
     */
    private int page = 1;
    /**
     * Endpoint used for every request; it stays GET_JOIN_ACTIVITY when the intent carries no page
     * code.
     */
    private String url = HttpAPI.GET_JOIN_ACTIVITY;
    /**
     * Stays empty when no page code is passed, so setActionTitle then receives an empty string.
     */
    private String actionBarTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity_layout);

        // Must run before setActionTitle, which reads the actionBarTitle set here, and before any
        // request, which reads url.
        getPageUrl();
        setActionTitle(actionBarTitle);
        // initData must come before initView because initView hands the adapter to the list, and
        // the first fetch needs the emptyView found in initView.
        initData();
        initView();

        // The first load counts as a pull-down with the loading state shown, so it always requests
        // page 1.
        getMyActivitiesList(true, true);
    }

    /**
     * picks the request url and the title from the page code
     * */
    private void getPageUrl() {
        String page = getIntent().getStringExtra("page_code");
        Log.d(TAG, String.valueOf(page));
        if (page != null) {
            if (page.equals("page_my_activities")) {
                url = HttpAPI.GET_JOIN_ACTIVITY;
                actionBarTitle = getResources().getString(R.string.my_activity);
            } else {
                if (page.equals("page_my_post")) {
                    url = HttpAPI.GET_JOIN_QUARTERS;
                    actionBarTitle = getResources().getString(R.string.my_post);
                } else {
                    // Any non-null page code other than the two matched above selects the follow
                    // endpoint and title.
                    url = HttpAPI.GET_FOLLOW;
                    actionBarTitle = getResources().getString(R.string.my_attention_activity);
                }
            }
        }
    }

    private void initData() {
        activityModels = new ArrayList<>();
        adapter = new MyActivitiesAdapter(this, activityModels);
    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_activity_list);
        refreshListView.setAdapter(adapter);
        // BOTH turns on pull-down reloads and pull-up paging, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The last-updated label is the time this screen was built; it is set once here and not
        // changed by later loads.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(this);

        emptyView = (EmptyView) findViewById(R.id.my_activity_empty_view);
        emptyView.bindView(refreshListView);
        // The retry is given by name as a string, with the same two arguments as the first load in
        // onCreate, so the string has to stay in step with getMyActivitiesList.
        emptyView.buttonClick(this, "getMyActivitiesList", true, true);
    }

    /**
     * isPullDown chooses between reloading page 1 and fetching the stored next page;
     * shouldShowLoading is true only for the first load and retries, because user refreshes
     * already show the list's own indicator.
     */
    private void getMyActivitiesList(final Boolean isPullDown, final Boolean shouldShowLoading) {
        emptyView.loading(shouldShowLoading);

        try {
            JSONObject maps = new JSONObject();
            // Example: after two successful loads page is 3, so a pull-up sends PageIndex 3 while
            // a pull-down still sends 1.
            maps.put("PageIndex", isPullDown ? 1 : page);
            maps.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);

            Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(maps);
            LocalApplication.getInstance().httpUtils.getStringForPost(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        Log.d(TAG, "getMyActivitiesList:" + s);
                        String retcode = json.getString("RetCode");
                        // RetCode selects one of four outcomes: rows returned, no rows, expired
                        // login, or any other failure.
                        if (HttpAPI.RESPONSE_OK.equals(retcode)) {
                            emptyView.success();

                            // Rows are cleared only once the reply arrives, so the old rows stay
                            // visible during a pull-down; page is reset because a pull-down
                            // ignored its stored value.
                            if (isPullDown) {
                                activityModels.clear();

                                page = 1;
                            }

                            JSONArray jsonArray = json.getJSONArray("Collect");
                            activityModels.addAll(parseJson(jsonArray));
                            adapter.notifyDataSetChanged();
                            // Incremented after every successful page, so page now names the page
                            // the next pull-up fetches.
                            page++;
                        } else if (HttpAPI.RESPONSE_NO_DATA.equals(retcode)) {
                            // No rows on a reload means the list is empty; on a pull-up it only
                            // means the end was reached, so the rows and page are kept.
                            if (isPullDown) {
                                emptyView.empty();
                                activityModels.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastMaker.showShortToast(R.string.no_more_data);
                            }
                        } else if (HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(retcode)) {
                            // An expired token opens the login screen without changing the list or
                            // the empty view.
                            openActivity(LoginActivity.class);
                        } else {
                            emptyView.error();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emptyView.error();
                    } finally {
                        // Placed in finally so the pull indicator stops on every outcome,
                        // including a reply that is not valid JSON.
                        refreshListView.onRefreshComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.d(TAG, "error:" + volleyError);
                    // Transport failures show the network-error state rather than the generic
                    // error used for unknown RetCodes.
                    emptyView.networkError();
                    refreshListView.onRefreshComplete();
                }
            });
        } catch (JSONException e) {
            // If building the request body fails, no request is sent and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Builds one ActivityModel per array element, in array order; an element that is not an object
     * throws JSONException, which the caller turns into the error state, and an empty array gives
     * an empty list.
     */
    private List<ActivityModel> parseJson(JSONArray jsonArray) throws JSONException {
        List<ActivityModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            ActivityModel activityModel = new ActivityModel();
            activityModel.setActivityModel(obj);
            list.add(activityModel);
        }

        return list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A user-driven reload of page 1 that skips the full-screen loading state.
        getMyActivitiesList(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A user-driven load of the stored next page, appended to the current rows.
        getMyActivitiesList(false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // from_page is 0 for models whose type is 0 and 1 for any other type, so the detail screen
        // only ever receives those two values.
        Intent intent = new Intent();
        intent.setClass(this, ActivityDetailActivity.class);
        // the pull-to-refresh header takes position 0
        intent.putExtra("from_page",
                activityModels.get(position - 1).getType() == 0 ? 0 : 1);
        intent.putExtra("activity_id", activityModels.get(position - 1)
                .getActivityId());
        startActivity(intent);
    }
}
