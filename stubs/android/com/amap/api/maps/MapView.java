// Stand-in for the AMap 3D map SDK's map view: a plain light FrameLayout holding the map's marker labels, each placed at its
// position relative to the camera (or the nearest free spot), following the activity lifecycle.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
	private static final int LAND = Color.rgb(0xF2, 0xEF, 0xE9);

	private final AMap map = new AMap(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loadPosted;

	private final Runnable loaded = new Runnable() {

		@Override
		public void run() {
			map.mapLoaded();
		}
	};

	/**
	 * The plain LAND colour fills the whole view; unlike AMap, no map tiles are drawn.
	 */
	public MapView(Context context) {
		super(context);
		setBackgroundColor(LAND);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(LAND);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(LAND);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Centres each marker's label on its position (the camera target at the view's centre, 256 * 2^zoom pixels per 360
	 * degrees), or, where it would cover a label laid out before it, on the nearest free spot around it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		CameraPosition camera = map.getCameraPosition();
		// One scale serves latitude and longitude alike, while AMap projects with Web Mercator, so
		// away from the target's latitude these label positions differ from where AMap would draw
		// the markers.
		double scale = 256 * Math.pow(2, camera.zoom) / 360;
		List<Rect> placed = new ArrayList<Rect>();
		for (int i = 0; i < getChildCount(); i++) {
			View label = getChildAt(i);
			LatLng p = label.getTag() instanceof Marker ? ((Marker) label.getTag()).getPosition() : null;
			if (p == null) {
				continue;
			}
			int w = label.getMeasuredWidth(), h = label.getMeasuredHeight();
			int x = (right - left) / 2 + (int) Math.round((p.longitude - camera.target.longitude) * scale) - w / 2;
			int y = (bottom - top) / 2 - (int) Math.round((p.latitude - camera.target.latitude) * scale) - h / 2;
			Rect spot = new Rect(x, y, x + w, y + h);
			// AMap leaves overlapping markers where they are; this stub moves a label up to 8
			// rings of half-label steps away.
			for (int ring = 1, best = Integer.MAX_VALUE; ring <= 8 && covers(placed, spot); ring++) {
				for (int dy = -ring; dy <= ring; dy++) {
					for (int dx = -ring; dx <= ring; dx++) {
						int ox = dx * w / 2, oy = dy * h / 2;
						if ((Math.abs(dx) == ring || Math.abs(dy) == ring) && ox * ox + oy * oy < best
								&& !covers(placed, new Rect(x + ox, y + oy, x + ox + w, y + oy + h))) {
							best = ox * ox + oy * oy;
							spot.offsetTo(x + ox, y + oy);
						}
					}
				}
			}
			placed.add(spot);
			label.layout(spot.left, spot.top, spot.right, spot.bottom);
		}
	}

	private static boolean covers(List<Rect> placed, Rect spot) {
		for (Rect other : placed) {
			if (Rect.intersects(other, spot)) {
				return true;
			}
		}
		return false;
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
