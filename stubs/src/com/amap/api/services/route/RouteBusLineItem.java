// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.route;

public class RouteBusLineItem {
	private final String busLineName;

	RouteBusLineItem(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getBusLineName() {
		return busLineName;
	}
}
