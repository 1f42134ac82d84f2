// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.geocoder;

/** Result of a forward geocode; this stand-in never answers one. */
public class GeocodeResult {
}
