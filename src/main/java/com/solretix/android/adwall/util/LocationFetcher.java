package com.solretix.android.adwall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's own last network position with its address, "lat,lon#province,city,street",
 * stored with its hour; "" when there is none.
 */
class LocationFetcher {

	/** Set when the address lookup failed, so the caller asks the location service instead. */
	static boolean forceRefresh = false;

	static String fetch(Context context) {
		String data = "";
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return data;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			data = location.getLatitude() + "," + location.getLongitude();
			try {
				List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					data += "#" + address.getAdminArea() + "," + address.getLocality() + "," + address.getThoroughfare();
					DeviceInfo.putPref(context, "location", "locationdata", data);
					DeviceInfo.putPref(context, "location", "locationdate", DeviceInfo.getHourString());
					forceRefresh = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				forceRefresh = true;
			}
		}
		return data;
	}
}
