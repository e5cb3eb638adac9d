/*
 * Turns the device's last network location into a location string for ads and records it in
 * preferences. getLastLocation reads the fix under a lock on the context and caches it for the
 * life of the process. getLocationString formats it as latitude,longitude and, when the geocoder
 * finds an address, appends #adminArea,locality,thoroughfare and saves it with today's date.
 * locationFailed records whether the last geocoder call threw; LocationFetchThread reads it to
 * decide on retries.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.solretix.android.alert.utill.DeviceUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper
{
    /**
     * Stays null until a lookup returns a fix. Once set it is never refreshed, so later calls
     * return the same location.
     */
    private static Location cachedLocation;
    static boolean locationFailed = false;

    protected static Location getLastLocation(Context appContext)
    {
        // The unlocked test skips the lock once a fix is cached. The second test inside the lock
        // stops two threads that both passed the first from both querying.
        if (appContext != null && cachedLocation == null)
        {
            synchronized (appContext)
            {
                if (cachedLocation == null)
                {
                    int fineLocation = appContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                    int coarseLocation = appContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
                    // Either permission suffices, since 0 is PERMISSION_GRANTED. With neither,
                    // null is returned and no query is made.
                    if (fineLocation == 0 || coarseLocation == 0)
                    {
                        LocationManager locationManager = (LocationManager) appContext.getSystemService("location");
                        if (locationManager != null)
                        {
                            Location location = locationManager.getLastKnownLocation("network");
                            cachedLocation = location;
                        }
                    }
                }
            }
        }
        return cachedLocation;
    }

    static String getLocationString(Context appContext)
    {
        // Returns an empty string when there is no fix, and "lat,lng" (for example 1.5,2.5) when
        // geocoding throws or finds nothing.
        String locationStr = "";
        Location location = getLastLocation(appContext);
        if (location != null)
        {
            StringBuilder ssbLocation = new StringBuilder();
            ssbLocation.append(location.getLatitude());
            ssbLocation.append(",");
            ssbLocation.append(location.getLongitude());
            locationStr = ssbLocation.toString();
            try
            {
                // Uses the Chinese locale for address names, and only the first match is used.
                Geocoder gc = new Geocoder(appContext, Locale.CHINA);
                List<Address> targetAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (targetAddress.size() > 0)
                {
                    Address address = (Address) targetAddress.get(0);
                    ssbLocation.append("#");
                    ssbLocation.append(address.getAdminArea());
                    ssbLocation.append(",");
                    ssbLocation.append(address.getLocality());
                    ssbLocation.append(",");
                    ssbLocation.append(address.getThoroughfare());
                    locationStr = ssbLocation.toString();
                    // Only a successful geocode is saved. The date key lets LocationService skip
                    // relocating later on the same day.
                    String locdate = DeviceUtil.getDateString();
	           	    DeviceUtil.putPreference(appContext,"location","locationdataNew",locationStr);
	           	    DeviceUtil.putPreference(appContext,"location", "locationdateNew", locdate);
	           	    locationFailed=false;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The "lat,lng" string is still returned, but the flag makes LocationFetchThread
                // retry through AdState.
                locationFailed = true;
            }        
        }
        return locationStr;
    }
    
    
}
