/*
 * Shows a map of activity points, stations and other sites around the user. onCreate wires the map
 * callbacks and turns on the location layer. The map then calls activate, which starts a
 * high-accuracy location client; the first good fix centres the map at zoom 12 and stops the
 * client. When the map finishes loading, getMapDot posts the cached coordinates, fills the two
 * total counters and adds one marker per returned record, keeping the records in activityModels.
 * Tapping a marker's info window matches records by title and opens the detail screen for type 0
 * and type 1 records.
 */
package com.quaviza.find;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.activityandpost.ActivityDetailActivity;
import com.quaviza.cache.ACache;
import com.quaviza.http.HttpAPI;
import com.quaviza.model.ActivityModel;
import com.quaviza.nbvolunteer.BaseTabActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.CoordinateConvert;
import com.quaviza.util.Logger;
import com.quaviza.views.ToastMaker;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现地图
 */
public class FindActivity extends BaseTabActivity implements
		LocationSource, AMapLocationListener,
		AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener {
	
	private final static String TAG = FindActivity.class.getSimpleName();

	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate. While it is null, location results are not
	 * forwarded to the map.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then stopped, destroyed and set to null in deactivate, so each
	 * activation builds a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Holds the most recently parsed map-dot response.
	 */
	private JSONObject responseObject;
	
	/*
	 * 志愿者活动点和站点集合
	 * */
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
	/*
	 * type 0活动点  1站点 2团队
	 * */
	private ArrayList<ActivityModel> activityModels = new ArrayList<>();
	
	// 活动总数 站点总数
	private TextView activityNum;
	private TextView postNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_layout);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get its own onCreate before getMap is used in init. The other lifecycle
		// methods below forward the same way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		// init must run before getMyLocation, because init is what assigns aMap.
		init();
		
		getMyLocation();
		
	}

	/*
	 * 地图加载完成回调
	 * */
	@Override
	public void onMapLoaded() {
		// Requesting the dots only after the map has loaded ensures aMap can accept the markers.
		getMapDot();
	}
	
	/*
	 * 获取地图上的点
	 * */
	private void getMapDot(){
		// The dialog is dismissed in the success path's finally block and in the error listener,
		// so it closes on either outcome.
		Dialog mWaitingDialog = getDialog("");
		mWaitingDialog.show();
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AreaId", "");
			// The coordinates come from the lngkey and latkey cache entries, not from the current
			// location fix.
			jsonObject.put("Long", ACache.get(FindActivity.this).getAsString("lngkey"));
			jsonObject.put("Lat", ACache.get(FindActivity.this).getAsString("latkey"));
			
			Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(jsonObject);
			
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.GET_MAP_DOT, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					try {
						responseObject = new JSONObject(result);
						Logger.d(TAG, "getMapDot:" + result);
						String errorCode = responseObject.getString("RetCode");
						// Counters and markers are filled only when RetCode equals the OK code.
						// Any other code just closes the dialog.
						if (HttpAPI.RESPONSE_OK.equals(errorCode)) {
							activityNum.setText(responseObject.getString("ActivityTotal"));
							postNum.setText(responseObject.getString("StationTotal"));
							addMarkerToMap(responseObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastMaker.showShortToast(R.string.loading_error);
					} finally {
						mWaitingDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					mWaitingDialog.dismiss();
					ToastMaker.showShortToast(R.string.network_error);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 将活动点和站点加入到地图上
	 * */
	private void addMarkerToMap(JSONObject responseObject) throws JSONException{
		JSONArray jsonArray = responseObject.getJSONArray("Collect");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			ActivityModel activityModel = new ActivityModel();
			activityModel.setActivityModel(object);
			// Records are kept so onInfoWindowClick can map a tapped marker's title back to its
			// record.
			activityModels.add(activityModel);
			
			MarkerOptions markerOption = new MarkerOptions();
			// The server coordinates are converted from BD-09 to GCJ-02 before placing the marker;
			// the latitude is passed first.
			markerOption.position(CoordinateConvert.bd09Togcj02(object.getDouble("Lat"), object.getDouble("Lng")));
			markerOption.title(object.getString("Name"));
			markerOption.snippet("地址：" + object.getString("Address"));
			markerOption.draggable(true);
			
			// The Type value picks the icon. Types 3, 8 and any other value hit the default branch
			// and keep the map's default marker icon.
			switch (object.getInt("Type")) {
			case 0:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_activity_marker)));
				break;
			case 1:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_post_marker)));
				break;
			case 2:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_team_marker)));
				break;
			case 4:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_volunteer4)));
				break;
			case 5:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_volunteer5)));
				break;
			case 6:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_volunteer6)));
				break;
			case 7:
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_volunteer7)));
				break;
			default:
				break;
			}
			// 设置marker在一个固定的坐标轴上旋转一个固定的角度。
			markerOption.setFlat(true);
			// All options are collected first so they can be added to the map in a single batch
			// call.
			markerOptions.add(markerOption);
		}
		
		// 将Marker批量加入到地图
		aMap.addMarkers(markerOptions, false);
	}

	/*
	 * 定位
	 * */
	private void getMyLocation() {
		// Registering this activity as the location source makes the map call activate and
		// deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(1);
	}

	/*
	 * 初始化UI
	 * */
	private void init() {
		activityNum = (TextView) findViewById(R.id.find_activity_num);
		postNum = (TextView) findViewById(R.id.find_post_num);
		// The guard keeps getMap and the listener registration from running more than once.
		if (aMap == null) {
			aMap = mapView.getMap();
			// 地图加载完成回调
			aMap.setOnMapLoadedListener(this);
			// marker点击事件
			aMap.setOnMarkerClickListener(this);
			// infoWindow点击事件
			aMap.setOnInfoWindowClickListener(this);
			// 设置地图logo的位置
			aMap.getUiSettings().setLogoPosition(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and discards the location client while paused. If the map calls activate again, a
		// new client is built.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client may already be null here, because onPause calls deactivate, which clears it.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	/*
	 * 定位结果回调
	 * */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// An error code of 0 means the fix succeeded; any other code goes to the logging
			// branch.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统蓝点
				// 地图移动到用户位置
				mlocationClient.stopLocation();
				LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				// The move to the position is applied first, then the zoom is set to level 12.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));	
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ":" + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/*
	 * 激活定位
	 * */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A second activate while a client exists only replaces the listener and does not restart
		// location.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位回调监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/*
	 * 停止定位
	 * */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			// Stops and destroys the client, then sets it to null so that activate will create a
			// new one.
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/*
	 * marker被点击回调
	 * */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning false leaves the map's default marker handling in place, which shows the info
		// window.
		return false;
	}

	/*
	 * infoWindow被点击回调
	 * */
	@Override
	public void onInfoWindowClick(Marker marker) {
		String title = marker.getTitle();
		for (int i = 0; i < activityModels.size(); i++) {
			// Matches by the record's name, and only for type 0 and type 1 records. Taps on other
			// types open nothing.
			if (null != title && title.equals(activityModels.get(i).getName())
					&& (activityModels.get(i).getType() == 0 || activityModels.get(i).getType() == 1)) {
				Intent intent = new Intent();
				intent.setClass(FindActivity.this, ActivityDetailActivity.class);
				// from_page is 0 for an activity record and 1 for a station record.
				intent.putExtra("from_page", activityModels.get(i).getType() == 0 ? 0 : 1);
				intent.putExtra("activity_id", activityModels.get(i).getActivityId());
				startActivity(intent);
			}
		}
	}
}
