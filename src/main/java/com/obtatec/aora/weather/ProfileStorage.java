/*
 * Keeps the user's chosen city and province in the "profile" shared-preferences file and caches
 * them in one shared instance. loadLocation reads the file once and then returns the cached
 * Location until saveLocation clears that cache, so the next load rereads what was just committed.
 */
package com.obtatec.aora.weather;

import android.content.SharedPreferences;

/**
 * To store user data.
 */
public class ProfileStorage {

	static String PREFERENCE_FILE = "profile";

	static ProfileStorage instance;

	Location location;

	public static ProfileStorage getInstance() {
		if (instance == null)
			instance = new ProfileStorage();
		return instance;
	}

	public Location loadLocation() {
		if (location == null) {
			SharedPreferences prefs = WeatherApplication.getContext()
					.getSharedPreferences(PREFERENCE_FILE, 0);
			location = new Location();
			location.city = prefs.getString("city", null);
			location.province = prefs.getString("province", null);
		}
		return location;
	}

	public void saveLocation(Location loc) {
		location = null;
		SharedPreferences prefs = WeatherApplication.getContext()
				.getSharedPreferences(PREFERENCE_FILE, 0);
		SharedPreferences.Editor editor = prefs.edit();
		if (loc != null) {
			editor.putString("city", loc.city);
			editor.putString("province", loc.province);
		} else {
			// A null location stores null for both keys, so a later load returns a Location whose
			// city and province are null.
			editor.putString("city", null);
			editor.putString("province", null);
		}
		editor.commit();
	}
}
