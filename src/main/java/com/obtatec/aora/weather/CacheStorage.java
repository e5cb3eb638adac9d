/*
 * loadWeathers and saveWeathers serialize the whole map with Java object streams to one file in
 * the app's private storage, so Location and Weather must be Serializable. Both methods are
 * synchronized on the singleton, which orders them only within one process.
 */
package com.obtatec.aora.weather;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weathers of the saved cities, kept in a private file so that every process (the app, the
 * widgets, the update service) reads what the last one saved.
 */
public class CacheStorage {
	static final String TAG = "AoraWeather-Cache";
	static final String FILE = "weathers.cache";

	private static CacheStorage instance;

	public static CacheStorage getInstance() {
		if (instance == null) {
			instance = new CacheStorage();
		}
		return instance;
	}

	/**
	 * Never null: a missing or unreadable file gives an empty map that the caller may fill and save.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Map<Location, List<Weather>> loadWeathers() {
		File file = WeatherApplication.getContext().getFileStreamPath(FILE);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (Map<Location, List<Weather>>) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// A corrupt file or changed classes end up here and fall through to an empty map.
				Log.d(TAG, "error", e);
			}
		}
		return new HashMap<Location, List<Weather>>();
	}

	public synchronized boolean saveWeathers(Map<Location, List<Weather>> weathers) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
					WeatherApplication.getContext().getFileStreamPath(FILE)));
			try {
				// Copied into a HashMap so the stored object is a HashMap whatever map type the
				// caller passed.
				out.writeObject(new HashMap<Location, List<Weather>>(weathers));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.d(TAG, "error", e);
			return false;
		}
	}
}
