// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress, township, province, city, district;

	RegeocodeAddress(String formatAddress, String township, String province, String city,
			String district) {
		this.formatAddress = formatAddress;
		this.township = township;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getTownship() {
		return township;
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
}
