// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult {
	private final List<WalkPath> paths;

	WalkRouteResult(List<WalkPath> paths) {
		this.paths = paths;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
