// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Route planning, answered on the main thread with one path: its distance is the great-circle
 * distance between the points (bus and drive a little longer), its duration that distance at a
 * fixed speed per mode. The bus path has one bus step whose line is named from the distance.
 * When a point is missing or both are the same, there is no path.
 */
public class RouteSearch {
	private static final double EARTH_RADIUS = 6371000;
	private static final double WALK_SPEED = 1.2, BUS_SPEED = 8, DRIVE_SPEED = 12;
	private static final double BUS_DETOUR = 1.2, DRIVE_DETOUR = 1.1;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		List<BusPath> paths = new ArrayList<BusPath>();
		double d = distance(query.fromAndTo) * BUS_DETOUR;
		if (d > 0) {
			String line = ((int) (d / 1000) + 1) + "路";
			paths.add(new BusPath((float) d, Math.round(d / BUS_SPEED),
					Collections.singletonList(new BusStep(new RouteBusLineItem(line)))));
		}
		final BusRouteResult result = new BusRouteResult(paths);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onBusRouteSearched(result, 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<DrivePath> paths = new ArrayList<DrivePath>();
		double d = distance(query.fromAndTo) * DRIVE_DETOUR;
		if (d > 0)
			paths.add(new DrivePath((float) d, Math.round(d / DRIVE_SPEED)));
		final DriveRouteResult result = new DriveRouteResult(paths);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		List<WalkPath> paths = new ArrayList<WalkPath>();
		double d = distance(query.fromAndTo);
		if (d > 0)
			paths.add(new WalkPath((float) d, Math.round(d / WALK_SPEED)));
		final WalkRouteResult result = new WalkRouteResult(paths);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onWalkRouteSearched(result, 0);
			}
		});
	}

	/** Great-circle (haversine) distance in metres; 0 when a point is missing. */
	private static double distance(FromAndTo ft) {
		if (ft == null || ft.from == null || ft.to == null)
			return 0;
		double lat1 = Math.toRadians(ft.from.getLatitude()), lat2 = Math.toRadians(ft.to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(ft.to.getLongitude() - ft.from.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
