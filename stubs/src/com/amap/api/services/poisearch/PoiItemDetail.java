// Stand-in for the AMap search SDK (a server), written from the project's callers (not the real SDK).
package com.amap.api.services.poisearch;

/** Details of one place; this stand-in never answers a detail search. */
public class PoiItemDetail {
}
