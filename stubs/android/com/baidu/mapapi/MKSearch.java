/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map's search
 * service. Its reverse geocoding asks the device's own Geocoder for the point's address, off the
 * main thread, and hands it to the listener on the main thread (error 0 with the address, or a
 * non-zero error when none is found) while the map manager runs.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	/** The error a listener gets when no address was found for the point. */
	static final int ERROR_NOT_FOUND = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager mapManager;
	private MKSearchListener listener;

	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		this.mapManager = mapManager;
		this.listener = listener;
		return true;
	}

	/** Starts the look-up of the point's address; 0 when it has started. */
	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			public void run() {
				final MKAddrInfo info = lookUp(point);
				handler.post(new Runnable() {
					public void run() {
						if (mapManager.started) {
							listener.onGetAddrResult(info, info == null ? ERROR_NOT_FOUND : 0);
						}
					}
				});
			}
		}.start();
		return 0;
	}

	private MKAddrInfo lookUp(GeoPoint point) {
		try {
			List<Address> found = new Geocoder(mapManager.context).getFromLocation(point.latitudeE6 / 1E6,
					point.longitudeE6 / 1E6, 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address address = found.get(0);
			MKAddrInfo info = new MKAddrInfo();
			info.addressComponents.province = address.getAdminArea();
			info.addressComponents.city = address.getLocality();
			info.addressComponents.district = address.getSubLocality();
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
