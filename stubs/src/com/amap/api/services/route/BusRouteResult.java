// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
	private final List<BusPath> paths;

	BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
