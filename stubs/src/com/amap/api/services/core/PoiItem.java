// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.core;

/** A place found by PoiSearch. */
public class PoiItem {
	private final LatLonPoint point;
	private final String title, snippet, provinceName, cityName, adName;

	public PoiItem(LatLonPoint point, String title, String snippet, String provinceName,
			String cityName, String adName) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.adName = adName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** The place's address. */
	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}
}
