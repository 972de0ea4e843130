// Stand-in for the AMap 3D map SDK's marker: a marker added to the map, with the title, snippet and position it was given.
package com.amap.api.maps.model;

public class Marker {

	private final String title;
	private final String snippet;
	private final LatLng position;

	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
		position = options.position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}
}
