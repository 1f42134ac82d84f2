/*
 * Runs a one-shot network location request through the AMap LocationManagerProxy. startLocation
 * creates the proxy lazily and registers this listener. The first fix whose error code is 0 is
 * written to shared preferences and to BaseApplication, then stopLocation destroys the proxy
 * before the broadcast is sent. Because stopLocation clears the field, a later startLocation
 * builds a fresh proxy.
 */
package com.welvatro.zlg;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 定位. One fix is taken, saved ("lng", "lat", "city", "area", "address") and kept in the
 * application; then the broadcast "com.welvatro.zlg.location" tells the home screen to reload.
 */
public class BaseLocation implements AMapLocationListener {
	private static BaseLocation instance;

	private LocationManagerProxy mLocationManagerProxy;

	private BaseLocation() {
	}

	public static BaseLocation getInstance() {
		if (instance == null)
			instance = new BaseLocation();
		return instance;
	}

	/**
	 * 开始定位（网络定位，最短间隔5秒，最小距离10米）
	 */
	public void startLocation() {
		if (mLocationManagerProxy == null) {
			BaseApplication application = BaseApplication.getInstance();
			mLocationManagerProxy = LocationManagerProxy.getInstance(application);
		}
		// GPS is turned off on every start, not only when the proxy is first created, so the "lbs"
		// provider requested next is the only source.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", 5000, 10, this);
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationManagerProxy != null) {
			// Updates are removed before destroy so that this listener gets no further callbacks.
			// The field is then set to null even if it already was, so the next start builds a new
			// proxy.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 is used; failed fixes are ignored and updates keep running.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			BaseApplication application = BaseApplication.getInstance();
			// Coordinates are saved as strings by concatenating with "", so 120.15 is stored as
			// "120.15".
			XtomSharedPreferencesUtil.save(application, "lng", amapLocation.getLongitude() + "");
			XtomSharedPreferencesUtil.save(application, "lat", amapLocation.getLatitude() + "");
			XtomSharedPreferencesUtil.save(application, "city", amapLocation.getCity());
			XtomSharedPreferencesUtil.save(application, "area", amapLocation.getDistrict());
			XtomSharedPreferencesUtil.save(application, "address", amapLocation.getAddress());
			application.setLocation(amapLocation);
			// Stopping before the broadcast ends updates after the first good fix, so the saved
			// values stay the ones the broadcast announces.
			stopLocation();
			application.sendBroadcast(new Intent("com.welvatro.zlg.location"));
		}
	}

	/**
	 * The Android Location callback and the provider and status callbacks are left empty; only
	 * AMapLocation fixes are acted on.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
