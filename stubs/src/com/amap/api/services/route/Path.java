// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

/** A route: distance in metres, duration in seconds. */
public class Path {
	private final float distance;
	private final long duration;

	Path(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
