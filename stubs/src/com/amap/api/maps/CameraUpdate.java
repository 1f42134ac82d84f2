// Stand-in for the AMap map SDK, written from the project's callers (not the real SDK).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: a new centre, a new zoom, or both (null / NaN leave that part as it is). */
public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
