// Stand-in for the AMap location SDK, written from the project's callers (not the real SDK).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/** A location report with the address fields AMap adds to android.location.Location. */
public class AMapLocation extends Location {
	String province, city, district, cityCode, address;
	AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}
}
