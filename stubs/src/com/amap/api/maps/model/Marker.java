// Stand-in for the AMap map SDK, written from the project's callers (not the real SDK).
package com.amap.api.maps.model;

import java.util.List;

/** A marker on a map; it stays in the map's marker list until remove(). */
public class Marker {
	private final MarkerOptions options;
	private final List<Marker> markers;

	/** Made by AMap.addMarker, which passes its marker list. */
	public Marker(MarkerOptions options, List<Marker> markers) {
		this.options = options;
		this.markers = markers;
	}

	public void remove() {
		markers.remove(this);
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}
}
