/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had. It does the
 * SDK's work with the device's own LocationManager (the position) and Geocoder (its address),
 * calling its listeners back on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	private Location location;
	private boolean started;
	private String coorType;
	private String addrType;

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	/** One for each provider: the platform keeps a listener on one provider only. */
	private class ProviderListener implements LocationListener {
		public void onLocationChanged(Location aLocation) {
			setLocation(aLocation);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The type is kept but never read, so positions keep the device's own coordinates, unlike the
	 * SDK, whose coordinate type picks the coordinate system its results are given in.
	 */
	public void setCoorType(String type) {
		coorType = type;
	}

	/**
	 * Also kept but never read: getLocation always looks up an address, whereas the SDK returns
	 * one only when the address type asks for it.
	 */
	public void setAddrType(String type) {
		addrType = type;
	}

	public void addLocationChangedlistener(LocationChangedListener l) {
		changedListeners.add(l);
	}

	public void addRecerveListener(ReceiveListener l) {
		receiveListeners.add(l);
	}

	/** Starts listening to the device's providers; a known position is reported at once. */
	public void start() {
		if (started || manager == null) {
			return;
		}
		started = true;
		Location last = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (manager.isProviderEnabled(provider)) {
					LocationListener listener = new ProviderListener();
					manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					listeners.add(listener);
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
					setLocation(known);
				}
			});
		}
	}

	public void stop() {
		started = false;
		for (LocationListener listener : listeners) {
			manager.removeUpdates(listener);
		}
		listeners.clear();
	}

	/** Looks up the address of the last position; the receive listeners get it. */
	public void getLocation() {
		final Location at = location;
		if (at == null) {
			return;
		}
		new Thread() {
			public void run() {
				final String result = describe(at);
				handler.post(new Runnable() {
					public void run() {
						for (ReceiveListener l : new ArrayList<ReceiveListener>(receiveListeners)) {
							l.onReceive(result);
						}
					}
				});
			}
		}.start();
	}

	private void setLocation(Location aLocation) {
		if (!started) {
			return;
		}
		location = aLocation;
		for (LocationChangedListener l : new ArrayList<LocationChangedListener>(changedListeners)) {
			l.onLocationChanged();
		}
	}

	private String describe(Location at) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(at.getLatitude(), at.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address address = found.get(0);
			JSONObject point = new JSONObject();
			point.put("x", String.valueOf(at.getLongitude()));
			point.put("y", String.valueOf(at.getLatitude()));
			JSONObject addr = new JSONObject();
			addr.put("province", text(address.getAdminArea()));
			addr.put("city", text(address.getLocality()));
			addr.put("street", text(address.getThoroughfare()));
			JSONObject content = new JSONObject();
			content.put("point", point);
			content.put("addr", addr);
			return new JSONObject().put("content", content).toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
