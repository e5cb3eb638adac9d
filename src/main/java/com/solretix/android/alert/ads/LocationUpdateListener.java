package com.solretix.android.alert.ads;

import com.baidu.location.LocationChangedListener;

public class LocationUpdateListener implements LocationChangedListener {

	@Override
	public void onLocationChanged() {
		LocationService.locationClient.getLocation();
	}
}
