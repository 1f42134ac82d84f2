// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

public class DrivePath extends Path {
	DrivePath(float distance, long duration) {
		super(distance, duration);
	}
}
