// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path {
	private final List<BusStep> steps;

	BusPath(float distance, long duration, List<BusStep> steps) {
		super(distance, duration);
		this.steps = steps;
	}

	public List<BusStep> getSteps() {
		return steps;
	}
}
