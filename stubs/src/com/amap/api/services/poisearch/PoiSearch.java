// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * Keyword search, answered on the main thread. It finds up to 5 places (no more than the page
 * size) titled from the keyword, spread around the bound's centre (or, without a bound, around the
 * point of the system properties zlg.lat / zlg.lng) at growing distances. Without a keyword the
 * first type of the category names the places; with neither, or with no centre at all, it finds
 * nothing. Province, city and district come from zlg.province, zlg.city and
 * zlg.district.
 */
public class PoiSearch {
	private static final int MAX_ITEMS = 5;
	/** Spacing of the places when there is no bound radius, in metres. */
	private static final int STEP = 200;
	private static final double METRES_PER_DEGREE = 111320;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query, category;
		private int pageSize = 20;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final PoiResult result = new PoiResult(search());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(result, 0);
			}
		});
	}

	private ArrayList<PoiItem> search() {
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		String key = query.query == null ? "" : query.query.trim();
		if (key.length() == 0 && query.category != null)
			key = query.category.split("\\|")[0].trim();
		LatLonPoint c = bound != null ? bound.center : null;
		String lat = System.getProperty("zlg.lat"), lng = System.getProperty("zlg.lng");
		if (c == null && lat != null && lng != null)
			c = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
		if (key.length() == 0 || c == null)
			return items;
		String province = System.getProperty("zlg.province", "");
		String city = System.getProperty("zlg.city", "");
		String district = System.getProperty("zlg.district", "");
		int n = Math.min(MAX_ITEMS, query.pageSize);
		int step = bound != null ? bound.radius / (n + 1) : STEP;
		for (int i = 0; i < n; i++) {
			// The i-th place lies (i + 1) steps away, each one turned 72 degrees from the last.
			int d = (i + 1) * step;
			double bearing = Math.toRadians(72 * i);
			double pLat = c.getLatitude() + d * Math.cos(bearing) / METRES_PER_DEGREE;
			double pLng = c.getLongitude() + d * Math.sin(bearing)
					/ (METRES_PER_DEGREE * Math.cos(Math.toRadians(c.getLatitude())));
			String title = key + (i + 1) + "号";
			String snippet = String.format(Locale.US, "%s%s%s(%.6f,%.6f)", city, district, title, pLat,
					pLng);
			items.add(new PoiItem(new LatLonPoint(pLat, pLng), title, snippet, province, city, district));
		}
		return items;
	}
}
