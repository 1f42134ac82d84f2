// Stand-in for the AMap map SDK, written from the project's callers (not the real SDK).
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * The map state behind a MapView: camera, markers and the click listener.
 * Nothing is drawn.
 */
public class AMap {
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
	/** Edge length of a map tile in pixels: at zoom z the world is 256 * 2^z pixels wide. */
	private static final int TILE = 256;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener mapClickListener;

	AMap() {
	}

	/** No location layer is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : camera.target;
		float zoom = Float.isNaN(update.zoom) ? camera.zoom
				: Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		camera = new CameraPosition(target, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * A tap dx, dy pixels right of and below the view's centre: the point there on a Mercator
	 * map centred on the camera target at the camera zoom.
	 */
	void tap(float dx, float dy) {
		if (mapClickListener == null)
			return;
		double degPerPx = 360.0 / (TILE * Math.pow(2, camera.zoom));
		LatLng c = camera.target;
		double lat = c.latitude - dy * degPerPx * Math.cos(Math.toRadians(c.latitude));
		mapClickListener.onMapClick(new LatLng(lat, c.longitude + dx * degPerPx));
	}
}
