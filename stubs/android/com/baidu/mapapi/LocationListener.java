/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: told of each position
 * fix of the map's location manager.
 */
package com.baidu.mapapi;

public interface LocationListener {

	void onLocationChanged(android.location.Location location);
}
