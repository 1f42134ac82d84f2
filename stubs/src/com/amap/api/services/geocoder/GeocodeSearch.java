// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.geocoder;

import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Reverse geocoding, answered on the main thread. Province, city and district come from the
 * system properties zlg.province, zlg.city and zlg.district; the township is named after the
 * point's cell in a grid of 0.01 degree, and the formatted address ends with the point's
 * coordinates.
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.point;
		String province = System.getProperty("zlg.province", "");
		String city = System.getProperty("zlg.city", "");
		String district = System.getProperty("zlg.district", "");
		long cell = (long) Math.floor(p.getLatitude() * 100) * 31 + (long) Math.floor(p.getLongitude() * 100);
		String township = "第" + (Math.abs(cell) % 20 + 1) + "街道";
		String format = province + city + district + township
				+ String.format(Locale.US, "%.6f,%.6f", p.getLatitude(), p.getLongitude());
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(format, township,
				province, city, district));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
