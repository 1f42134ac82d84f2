// Stand-in for the AMap map SDK, written from the project's callers (not the real SDK).
package com.amap.api.maps.model;

/** A marker image, kept as its resource id. */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
