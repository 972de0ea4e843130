package com.quaviza.util;

import com.amap.api.maps.model.LatLng;

/**
 * @Description 解决高德地图 百度坐标系问题
 * @ClassName CoordinateConvert
 */
public class CoordinateConvert {

	/**
	 * π * 3000 / 180. It scales the inputs to the sin/cos correction terms, and both directions
	 * must use the same value.
	 */
	private static final double X_PI = 52.35987755982988;

	/**
	 * Arguments are latitude first, then longitude. Example: (0, 0) gives z = 0, so the result is
	 * just the offsets: lat 0.006, lon 0.0065.
	 */
	public static LatLng gcj02ToBd09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;

		return new LatLng(bd_lat, bd_lon);
	}

	/**
	 * Approximate inverse of gcj02ToBd09; the corrections are taken at the shifted point, so a
	 * round trip is close but not exact.
	 */
	public static LatLng bd09Togcj02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);

		return new LatLng(gg_lat, gg_lon);
	}
}
