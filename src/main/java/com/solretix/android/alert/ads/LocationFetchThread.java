/*
 * Refreshes the shared AdState.locationString on a background thread. It looks the location up
 * again when the cached string is empty or the two keys differ. If that lookup is still empty or
 * geocoding failed, it calls AdState.refreshLocation up to twice, stopping once the string is
 * non-empty.
 */
package com.solretix.android.alert.ads;

import android.content.Context;

import com.solretix.android.alert.utill.StringUtil;

final class LocationFetchThread
extends Thread
{
	final Context appContext;
	final String previousKey;
	final String currentKey;

	LocationFetchThread(String previousKey, String currentKey, Context appContext) {
		this.previousKey = previousKey;
		this.currentKey = currentKey;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		boolean emptyString = StringUtil.isEmpty(AdState.locationString);
		if (emptyString || !this.previousKey.equals(this.currentKey))
		{
			AdState.locationString = LocationHelper.getLocationString(this.appContext);
			boolean retryLocation = StringUtil.isEmpty(AdState.locationString);
			if (retryLocation || LocationHelper.locationFailed) 
			{
				for (int i=0; i<2; i++) {
					AdState.refreshLocation(this.appContext);
					emptyString = StringUtil.isEmpty(AdState.locationString);
					if (!emptyString) {
						break;
					}
				}
			}
		}
	}
}
