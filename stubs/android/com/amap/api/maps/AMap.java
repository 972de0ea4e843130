// Stand-in for the AMap 3D map SDK's map: camera, my-location layer fed by a LocationSource, and markers shown as clickable labels
// in the MapView, which places them where the camera shows them.
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AMap {

	public interface OnMapLoadedListener {

		void onMapLoaded();
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 3);
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private int myLocationType;
	private Location myLocation;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		deactivateSource();
		locationSource = source;
		activateSource();
	}

	/**
	 * Enabling only starts the location source and keeps its last fix for getMyLocation; unlike
	 * AMap, this stub draws no my-location dot.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateSource();
		} else {
			deactivateSource();
		}
	}

	/**
	 * Stored only; AMap uses the type to make the camera follow or rotate with the location.
	 */
	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		mapView.requestLayout();
	}

	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> optionsList, boolean moveToCenter) {
		ArrayList<Marker> markers = new ArrayList<Marker>();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MarkerOptions options : optionsList) {
			final Marker marker = new Marker(options);
			markers.add(marker);
			TextView label = new TextView(mapView.getContext());
			label.setText(marker.getTitle());
			label.setTag(marker);
			label.setTextColor(Color.DKGRAY);
			label.setTextSize(11);
			if (options.getIcon() != null) {
				BitmapDrawable icon = new BitmapDrawable(mapView.getResources(), options.getIcon().getBitmap());
				label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}
			label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An unconsumed tap goes straight to the info-window listener; AMap first
					// opens the info window and calls this listener only when that window is
					// tapped.
					if ((markerClickListener == null || !markerClickListener.onMarkerClick(marker)) && infoWindowClickListener != null) {
						infoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			mapView.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			LatLng p = marker.getPosition();
			if (p != null) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		if (moveToCenter && minLat <= maxLat) {
			moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
		}
		return markers;
	}

	void mapLoaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	void activateSource() {
		if (myLocationEnabled && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(new LocationSource.OnLocationChangedListener() {

				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		}
	}

	void deactivateSource() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}
}
