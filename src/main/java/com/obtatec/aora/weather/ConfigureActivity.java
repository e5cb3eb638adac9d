/*
 * Only the auto-refresh checkbox has a listener; the framework stores the other preferences with
 * no code here.
 */
package com.obtatec.aora.weather;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings (res/xml/configure): auto refresh and its frequency, the temperature unit. Turning
 * auto refresh on starts AutoUpdateService, turning it off stops it.
 */
public class ConfigureActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/** Whether AutoUpdateService runs, so it is started once. */
	public static boolean isServiceStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.configure);
		CheckBoxPreference autoRefresh = (CheckBoxPreference) findPreference(WeatherApplication.KEY_AUTO_REFRESH);
		autoRefresh.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Intent service = new Intent(this, AutoUpdateService.class);
		// A CheckBoxPreference hands over a Boolean.
		if ((Boolean) newValue) {
			// The static flag lasts only as long as the process, and AutoUpdateService's onDestroy
			// clears it.
			if (!isServiceStarted) {
				startService(service);
				isServiceStarted = true;
			}
		} else {
			// stopService runs even when the flag says stopped; stopping a service that is not
			// running has no effect.
			stopService(service);
			isServiceStarted = false;
		}
		// Returning true lets the checkbox save its new value.
		return true;
	}
}
