// Stand-in for the AMap location SDK: reports the device's last known location (android LocationManager) on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {

	private static final int ERROR_NO_LOCATION = 1;
	private static final int ERROR_NO_PERMISSION = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {

		@Override
		public void run() {
			AMapLocation location = locate();
			if (option.onceLocation) {
				started = false;
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * Posts one report only. Unlike the AMap SDK, which keeps locating at the option's interval
	 * when onceLocation is off, this stub reports again only on a new startLocation.
	 */
	public void startLocation() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/**
	 * Uses the last known GPS or network fix instead of fresh positioning; with none recorded, it
	 * reports this stub's own error code 1.
	 */
	private AMapLocation locate() {
		if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
		}
		String[] providers;
		switch (option.mode) {
		case Device_Sensors:
			providers = new String[] { LocationManager.GPS_PROVIDER };
			break;
		case Battery_Saving:
			providers = new String[] { LocationManager.NETWORK_PROVIDER };
			break;
		default:
			providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			break;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					return new AMapLocation(last);
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
		}
		return new AMapLocation(ERROR_NO_LOCATION, "no last known location");
	}

	private boolean granted(String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
