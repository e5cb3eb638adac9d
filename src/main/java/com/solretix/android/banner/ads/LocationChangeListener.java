/*
 * Location-change callback that asks LocationHelper's shared client for the current location;
 * start sets that client before registering this listener.
 */
package com.solretix.android.banner.ads;

import com.baidu.location.LocationChangedListener;

public class LocationChangeListener implements LocationChangedListener{

	@Override
	public void onLocationChanged() {
		 LocationHelper.locationClient.getLocation();
	}	
}
