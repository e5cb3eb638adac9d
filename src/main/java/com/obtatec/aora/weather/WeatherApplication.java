/*
 * Stores itself in a static field in onCreate, so getInstance and getContext return the running
 * application once it is created and null before that. getSettings builds a new Settings from the
 * default shared preferences on every call. Readers therefore see edits at once, but a kept
 * Settings object never updates.
 */
package com.obtatec.aora.weather;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application class (manifest android:name). Gives the widgets, services and storages the
 * application context, and the settings that ConfigureActivity writes.
 */
public class WeatherApplication extends Application {
	public static final String KEY_AUTO_REFRESH = "auto_refresh";
	public static final String KEY_FREQUENCY = "frequency";
	public static final String KEY_UNIT = "temperature_unit";
	/** 默认每3小时自动更新一次 */
	public static final String DEFAULT_FREQUENCY = "10800000";
	public static final String DEFAULT_UNIT = "celsius";

	private static WeatherApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static WeatherApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public Settings getSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Settings settings = new Settings();
		settings.autoRefresh = prefs.getBoolean(KEY_AUTO_REFRESH, false);
		// The frequency preference is stored as a string; a value that is not a whole number makes
		// parseLong throw.
		settings.frequency = Long.parseLong(prefs.getString(KEY_FREQUENCY, DEFAULT_FREQUENCY));
		settings.unit = prefs.getString(KEY_UNIT, DEFAULT_UNIT);
		return settings;
	}
}
