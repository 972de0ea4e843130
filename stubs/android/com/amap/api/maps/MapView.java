// Stand-in for the AMap 3D map SDK's map view: a FrameLayout holding the map's marker labels, following the activity lifecycle.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

	private final AMap map = new AMap(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loadPosted;

	private final Runnable loaded = new Runnable() {

		@Override
		public void run() {
			map.mapLoaded();
		}
	};

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (camera != null) {
			map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(camera[0], camera[1])));
			map.moveCamera(CameraUpdateFactory.zoomTo((float) camera[2]));
		}
	}

	public void onResume() {
		if (!loadPosted) {
			loadPosted = true;
			handler.post(loaded);
		}
		map.activateSource();
	}

	public void onPause() {
		map.deactivateSource();
	}

	public void onSaveInstanceState(Bundle outState) {
		LatLng target = map.getCameraPosition().target;
		outState.putDoubleArray(KEY_CAMERA, new double[] { target.latitude, target.longitude, map.getCameraPosition().zoom });
	}

	public void onDestroy() {
		handler.removeCallbacks(loaded);
		map.deactivateSource();
	}
}
