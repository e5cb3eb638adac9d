/*
 * Starts a shared location client at most once per day. start returns early when today's date and
 * non-empty location data are already stored in the "location" preferences. Otherwise it replaces
 * any running client with a new one that uses gcj02 coordinates and street-level addresses,
 * registers the change and receive listeners, and starts it.
 */
package com.solretix.android.banner.ads;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

public class LocationHelper {
	
	public static LocationClient locationClient;
	public static boolean locationStarted = false;
	static Context appContext=null;
	
	static String locationData;

	public static void start(Context context)	{
		
		appContext=context;

		String newDate=Utilities.getCurrentDate();
		String dates=Utilities.getSharedValue(context, "location", "locationdateNew");
		locationData=Utilities.getSharedValue(context, "location", "locationdataNew");
		
		// location already stored today: no need to locate again
		if(newDate.equals(dates)){
			if(StringChecker.isNotEmpty(locationData)){
				return;
			}
		}
		
		// Stopping the old client first leaves only one active, and clearing locationStarted lets
		// the new client start below.
		if(locationClient != null)	{
			locationClient.stop();
			locationClient = null;
			locationStarted = false;
		}
		locationClient = new LocationClient(context);
		locationClient.setCoorType("gcj02");
		locationClient.setAddrType("province|city|district|street");
		locationClient.addLocationChangedlistener(new LocationChangeListener());
		locationClient.addRecerveListener(new LocationReceiveListener());
		
		if(!locationStarted){
			locationClient.start();
			locationStarted = true;
		}
	}
}
