/*
 * Lists the organizations of the current user in a pull-to-refresh list and opens an
 * organization's detail page when a row is tapped. onCreate sets a fixed title, builds the shared
 * organizationModels list and its adapter, wires the list and the empty view, then loads page 1
 * from GET_MY_ORGANIZATION. A pull-down reloads from page 1 and replaces the rows; a pull-up
 * fetches the stored next page and appends it. Each reply goes through one callback that sets the
 * EmptyView state, advances page and ends the refresh animation.
 */
package com.quaviza.mine;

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
import com.quaviza.adapter.OrganizationAdapter;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;
import com.quaviza.model.OrganizationModel;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.organization.OrganizationDetailActivity;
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

public class MyOrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = MyOrganizationActivity.class.getSimpleName();

    private PullToRefreshListView refreshListView;
    private OrganizationAdapter adapter;
    private EmptyView emptyView;
    /**
     * Backing list handed to the adapter; it is only cleared and appended in place, so the adapter
     * keeps seeing the same list.
     */
    private ArrayList<OrganizationModel> organizationModels;
    /**
     * Next page for a pull-up; a successful reload resets it to 1 and increments it, leaving 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_organization_layout);
        setActionTitle(R.string.my_organization);

        // initData must precede initView, which gives the adapter to the list, and the first
        // request needs the emptyView that initView finds.
        initData();
        initView();

        // The first load acts as a pull-down with the loading state visible, so it asks for page
        // 1.
        getMyOrganizationList(true, true);
    }

    private void initData() {
        organizationModels = new ArrayList<>();
        adapter = new OrganizationAdapter(this, organizationModels);
    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_organization_list);
        refreshListView.setAdapter(adapter);
        // BOTH enables pull-down reloads and pull-up paging through the two refresh callbacks
        // below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The label records when the screen was built and is not refreshed after later loads.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(this);

        emptyView = (EmptyView) findViewById(R.id.my_organization_empty_view);
        emptyView.bindView(refreshListView);
        // The retry is named by string with the same arguments as the first load, so it has to
        // match getMyOrganizationList.
        emptyView.buttonClick(this, "getMyOrganizationList", true, true);
    }

    /**
     * isPullDown picks reload or next page; shouldShowLoading is true only for the first load and
     * retries.
     */
    private void getMyOrganizationList(final Boolean isPullDown, final Boolean shouldShowLoading) {
        emptyView.loading(shouldShowLoading);

        try {
            JSONObject maps = new JSONObject();
            // Example: with page at 4 a pull-up sends PageIndex 4, while a pull-down sends 1
            // whatever page holds.
            maps.put("PageIndex", isPullDown ? 1 : page);
            maps.put("PageSize", AppConfig.DEFAULT_PAGE_SIZE);

            Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(maps);
            LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_MY_ORGANIZATION, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        Log.d(TAG, "getMyActivitiesList:" + s);
                        String retcode = json.getString("RetCode");
                        // RetCode chooses between rows, no rows, expired login and any other
                        // failure.
                        if (HttpAPI.RESPONSE_OK.equals(retcode)) {
                            emptyView.success();

                            // The old rows stay on screen until this reply arrives; page is reset
                            // since the reload ignored it.
                            if (isPullDown) {
                                organizationModels.clear();

                                page = 1;
                            }

                            JSONArray jsonArray = json.getJSONArray("Collect");
                            organizationModels.addAll(parseJson(jsonArray));
                            adapter.notifyDataSetChanged();
                            // After each successful page, page points at the next one to fetch.
                            page++;
                        } else if (HttpAPI.RESPONSE_NO_DATA.equals(retcode)) {
                            // No rows on a reload empties the list; on a pull-up it only signals
                            // the end, leaving rows and page unchanged.
                            if (isPullDown) {
                                emptyView.empty();
                                organizationModels.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastMaker.showShortToast(R.string.no_more_data);
                            }
                        } else if (HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(retcode)) {
                            // An expired token sends the user to log in and leaves the list as it
                            // was.
                            openActivity(LoginActivity.class);
                        } else {
                            emptyView.error();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emptyView.error();
                    } finally {
                        // In finally so the indicator stops even when the reply cannot be parsed.
                        refreshListView.onRefreshComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.d(TAG, "error:" + volleyError);
                    // A transport failure shows the network-error state, separate from the generic
                    // error.
                    emptyView.networkError();
                    refreshListView.onRefreshComplete();
                }
            });
        } catch (JSONException e) {
            // A failure while building the body means no request is sent; only the trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Converts each array element, in order, into an OrganizationModel; a non-object element
     * throws JSONException, and an empty array yields an empty list.
     */
    private List<OrganizationModel> parseJson(JSONArray jsonArray) throws JSONException {
        List<OrganizationModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            OrganizationModel organization = new OrganizationModel();
            organization.setOrganizationModel(obj);
            list.add(organization);
        }

        return list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A user-driven reload of page 1 without the full-screen loading state.
        getMyOrganizationList(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A user-driven fetch of the stored next page, appended to the current rows.
        getMyOrganizationList(false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Unlike the activities list, from_page here is always 0, whatever organization is tapped.
        Bundle bundle = new Bundle();
        bundle.putInt("from_page", 0);
        // the pull-to-refresh header takes position 0
        bundle.putString("organization_id",
                organizationModels.get(position - 1).getOrganizationId());
        openActivity(OrganizationDetailActivity.class, bundle);
    }
}
