// Stand-in for the AMap location SDK's listener: receives each location report of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
