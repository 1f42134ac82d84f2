package com.welvatro.zlg.model;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.WalkPath;

/**
 * One route found by the route search. Exactly one of the bus, drive and walk paths is set, which
 * tells the route's kind.
 */
public class Route {
	private String name;
	private String time;
	private String distance;
	private BusPath busPath;
	private DrivePath drivePath;
	private WalkPath walkPath;
	private LatLonPoint fromPoint;
	private LatLonPoint toPoint;

	public Route(String name, String time, String distance, BusPath busPath, DrivePath drivePath,
			WalkPath walkPath, LatLonPoint fromPoint, LatLonPoint toPoint) {
		this.name = name;
		this.time = time;
		this.distance = distance;
		this.busPath = busPath;
		this.drivePath = drivePath;
		this.walkPath = walkPath;
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
	}

	@Override
	public String toString() {
		return "Route [name=" + name + ", time=" + time + ", distance=" + distance + "]";
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getDistance() {
		return distance;
	}
}
