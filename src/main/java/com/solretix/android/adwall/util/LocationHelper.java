package com.solretix.android.adwall.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solretix.android.adwall.util.LocationFetcher;

public class LocationHelper {

	  static ConnectivityManager connectivityManager;
	  static TelephonyManager telephonyManager;
	  static WifiManager wifiManager;
	  
	  static String locationData;  
	  private static Location lastLocation;

	  protected static Location fetchLocation(Context context) {
		  if(context != null && lastLocation == null){
			  connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			  try {
				  CellLocator locator = new CellLocator();
				  if(DeviceInfo.getNetworkType(context).equals("wifi")){
					  wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					  locationData = locator.getWifiLocation();
				  }else{
					  telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					  locationData = locator.getCellLocation();
				  }
				  String hourString = DeviceInfo.getHourString();
				  DeviceInfo.putPref(context, "location", "locationdata", locationData);
				  DeviceInfo.putPref(context, "location", "locationdate", hourString);
			  } catch (Exception e) {
			  }
		  }

		  return lastLocation;
	  }    

	public static String getCachedLocationData(Context context){
		if(DeviceInfo.isEmulator(context)){
			locationData = ""; 
			return locationData;
		}
		locationData = DeviceInfo.getPref(context, "location", "locationdata");
		String locationDate = DeviceInfo.getPref(context, "location", "locationdate");
		String todayDate = DeviceInfo.getHourString();
		LocationThread lt = new LocationThread(todayDate,locationDate,context);
		lt.start();
		
		if(locationData == null)
			locationData = "";
		return locationData;
	}
	  public static String getLocationData(Context context){
		  if(DeviceInfo.isEmulator(context)){
			  locationData = ""; 
			  return locationData;
		  }
		  locationData = DeviceInfo.getPref(context, "location", "locationdata");
		  String locationDate = DeviceInfo.getPref(context, "location", "locationdate");
		  String todayDate = DeviceInfo.getHourString();
		  if(UrlUtil.isEmpty(locationData) || !todayDate.equals(locationDate)){
			  locationData = LocationFetcher.fetch(context);
			  if(UrlUtil.isEmpty(locationData) || LocationFetcher.forceRefresh){
				  for(int i = 0; i < 2; i++){
					  fetchLocation(context);
					  if(!UrlUtil.isEmpty(locationData)){
						  break;
					  }
				  }
			  }
		  }

		  if(locationData == null)
			  locationData = "";
		  return locationData;
	  }
}
