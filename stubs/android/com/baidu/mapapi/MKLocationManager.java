/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map's location
 * service. It does the work with the device's own LocationManager (network and GPS providers),
 * telling its listeners on the main thread of each fix (a known one at once) while the map
 * manager runs.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final BMapManager mapManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean requested;

	private final List<android.location.LocationListener> providerListeners = new ArrayList<android.location.LocationListener>();

	/** One for each provider: the platform keeps a listener on one provider only. */
	private class ProviderListener implements android.location.LocationListener {
		public void onLocationChanged(Location location) {
			report(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	MKLocationManager(BMapManager mapManager) {
		this.mapManager = mapManager;
	}

	/**
	 * Listeners are dropped only when the map manager stops, since there is no removeUpdates here,
	 * unlike the SDK's location manager, which removes a single listener.
	 */
	public void requestLocationUpdates(LocationListener l) {
		listeners.add(l);
		LocationManager manager = (LocationManager) mapManager.context.getSystemService(Context.LOCATION_SERVICE);
		if (requested || manager == null) {
			return;
		}
		requested = true;
		Location last = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (manager.isProviderEnabled(provider)) {
					android.location.LocationListener listener = new ProviderListener();
					manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					providerListeners.add(listener);
					Location known = manager.getLastKnownLocation(provider);
					if (known != null && (last == null || known.getTime() > last.getTime())) {
						last = known;
					}
				}
			} catch (SecurityException e) {
				// no location permission: nothing is reported
			} catch (IllegalArgumentException e) {
				// provider missing on this device
			}
		}
		if (last != null) {
			final Location known = last;
			handler.post(new Runnable() {
				public void run() {
					report(known);
				}
			});
		}
	}

	void stop() {
		requested = false;
		listeners.clear();
		LocationManager manager = (LocationManager) mapManager.context.getSystemService(Context.LOCATION_SERVICE);
		for (android.location.LocationListener listener : providerListeners) {
			manager.removeUpdates(listener);
		}
		providerListeners.clear();
	}

	private void report(Location location) {
		if (!mapManager.started) {
			return;
		}
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}
}
