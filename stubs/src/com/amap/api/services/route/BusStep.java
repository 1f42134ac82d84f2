// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

/** One leg of a bus route; the bus line is null for a walking leg. */
public class BusStep {
	private final RouteBusLineItem busLine;

	BusStep(RouteBusLineItem busLine) {
		this.busLine = busLine;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
