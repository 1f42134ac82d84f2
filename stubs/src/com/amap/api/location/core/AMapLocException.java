// Stand-in for the AMap location SDK, written from the project's callers (not the real SDK).
package com.amap.api.location.core;

/** The error state of a location report: code 0 is a fix. */
public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
