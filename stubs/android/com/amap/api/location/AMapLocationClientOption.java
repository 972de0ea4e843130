// Stand-in for the AMap location SDK's options: which providers to ask and whether the client stops after one report.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	boolean onceLocation;

	public void setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}
}
