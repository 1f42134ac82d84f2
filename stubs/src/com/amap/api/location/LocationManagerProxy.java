// Stand-in for the AMap location SDK, written from the project's callers (not the real SDK).
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

/**
 * The device's location source. Each request reports one AMapLocation on the main thread, at the
 * place given by the system properties zlg.lat, zlg.lng, zlg.province, zlg.city, zlg.district,
 * zlg.citycode and zlg.address. Without zlg.lat and zlg.lng there is no fix: the report carries a
 * non-zero error code.
 */
public class LocationManagerProxy {
	/** Error code of a report without a fix. */
	private static final int ERROR_NO_FIX = 1;

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		final AMapLocation location = current(provider);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Updates removed before the report arrives get nothing.
				if (listeners.remove(listener))
					listener.onLocationChanged(location);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	private static AMapLocation current(String provider) {
		AMapLocation l = new AMapLocation(provider);
		l.setTime(System.currentTimeMillis());
		String lat = System.getProperty("zlg.lat"), lng = System.getProperty("zlg.lng");
		if (lat == null || lng == null) {
			l.exception = new AMapLocException(ERROR_NO_FIX);
			return l;
		}
		l.setLatitude(Double.parseDouble(lat));
		l.setLongitude(Double.parseDouble(lng));
		l.province = System.getProperty("zlg.province", "");
		l.city = System.getProperty("zlg.city", "");
		l.district = System.getProperty("zlg.district", "");
		l.cityCode = System.getProperty("zlg.citycode", "");
		l.address = System.getProperty("zlg.address", l.province + l.city + l.district);
		return l;
	}
}
