// Stand-in for the AMap 3D map SDK's UI settings: keeps the my-location button and logo position choices.
package com.amap.api.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;
	private int logoPosition;

	UiSettings() {
	}

	/**
	 * Stored only; unlike AMap, no my-location button is drawn.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
