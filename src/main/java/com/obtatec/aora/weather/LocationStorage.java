/*
 * Keeps the user's saved locations in a private preferences file, stored as a count plus numbered
 * city and province keys, with a single shared instance that caches the loaded list in memory.
 * loadLocations reads the file only when nothing is cached. saveLocations writes a given list and
 * drops the cache, so the next load reads the file again. initLocations stores an empty list.
 */
package com.obtatec.aora.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class LocationStorage {
	static LocationStorage instance;
	static String PREFERENCE_FILE = "locations";
	List<Location> locations;
	
	private LocationStorage() {
		
	}
	
	/**
	 * get instance
	 */
	public static LocationStorage getInstance() {
		if (instance == null)
			instance = new LocationStorage();
		
		return instance;
	}
	
	/**
	 * load saved locations
	 */
	public List<Location> loadLocations() {
		// Later calls return the same list object, so changes a caller makes to it show up for
		// every other caller until the next save.
		if (locations == null) {
			SharedPreferences prefs = WeatherApplication.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			int count = prefs.getInt("count", 0);
			locations = new ArrayList<Location>();
			for (int i = 0; i < count; i ++) {
				Location location = new Location();
				// A missing key gives a null city or province.
				location.city = prefs.getString("city"+i, null);
				location.province = prefs.getString("province"+i, null);
				locations.add(location);
			}
		}
		
		return locations;
	}
	
	/**
	 * save locations
	 */
	public void saveLocations(List<Location> locations) {
		// The cache is dropped before writing, so the next loadLocations rebuilds from the values
		// committed below.
		this.locations = null;
		SharedPreferences prefs = WeatherApplication.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Keys past the new count are left in the file but never read, because loading stops at
		// count; saving 2 after 3 leaves city2 in place with count 2.
		int count = locations.size();
		editor.putInt("count", count);
		for (int i = 0; i < count; i ++) {
			Location location = locations.get(i);
			editor.putString("city"+i, location.city);
			editor.putString("province"+i, location.province);
		}
		editor.commit();
	}
	
	/**
	 * Replaces the cache with a new empty list and writes count 0; the loop body never runs
	 * because the list is empty.
	 */
	public List<Location> initLocations(){
		locations=new ArrayList<Location>();
		new Location();
		SharedPreferences prefs = WeatherApplication.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		int count = locations.size();
		editor.putInt("count", count);
		for (int i = 0; i < count; i ++) {
			Location location = locations.get(i);
			editor.putString("city"+i, location.city);
			editor.putString("province"+i, location.province);
		}
		editor.commit();
		return locations;
	}
}
