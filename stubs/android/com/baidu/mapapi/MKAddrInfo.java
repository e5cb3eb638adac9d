/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the address that a
 * reverse geocoding found, in parts (from the Geocoder's admin area, locality and sub-locality).
 */
package com.baidu.mapapi;

public class MKAddrInfo {

	public static class Components {
		public String province;
		public String city;
		public String district;
	}

	/**
	 * The SDK's address info also holds the whole address text, the point and the street.
	 */
	public final Components addressComponents = new Components();
}
