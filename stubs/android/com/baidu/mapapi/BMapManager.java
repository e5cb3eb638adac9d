/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map engine. It
 * takes any key, hands out its location manager and, once stopped, drops the location fixes and
 * address results that are still on their way.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	private final MKLocationManager locationManager;
	volatile boolean started;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = new MKLocationManager(this);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		locationManager.stop();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
