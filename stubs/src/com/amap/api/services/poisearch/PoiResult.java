// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import com.amap.api.services.core.PoiItem;

public class PoiResult {
	private final ArrayList<PoiItem> pois;

	PoiResult(ArrayList<PoiItem> pois) {
		this.pois = pois;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
