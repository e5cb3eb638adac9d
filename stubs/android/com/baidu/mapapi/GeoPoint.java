/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: a point on the map, in
 * millionths of a degree.
 */
package com.baidu.mapapi;

public class GeoPoint {
	/**
	 * Plain fields with no getters, unlike the SDK's GeoPoint, which offers getLatitudeE6 and
	 * getLongitudeE6.
	 */
	final int latitudeE6;
	final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
