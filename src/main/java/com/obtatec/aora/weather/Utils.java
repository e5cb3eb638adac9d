/*
 * Static helpers shared across the app: a widget redraw broadcast, network and keyguard checks, a
 * Celsius-to-Fahrenheit conversion, and loaders that fill city collections from raw text
 * resources. Both loaders read through readLines, which drops blank and '#' lines, turns colons
 * into spaces, and splits each line on whitespace.
 */
package com.obtatec.aora.weather;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.base.net.NetConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	static final String TAG = "AoraWeather-Utils";

	/**
	 * Asks every widget of this app to redraw: each one's onReceive takes APPWIDGET_UPDATE to
	 * onUpdate, which looks up its own ids.
	 */
	public static void updateWidget(Context context) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Limits the broadcast to this package, so only this app's receivers get it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetConfig.isNetworkActive(context);
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/** 摄氏度转华氏度 */
	public static int c2h(int celsius) {
		// 9 / 5f keeps the fraction: 21 gives 189 / 5 = 37.8, rounded to 38, plus 32 = 70.
		return Math.round(celsius * 9 / 5f) + 32;
	}

	/**
	 * res/raw/hot_cities: the auto-locate entry on the first line, then one "city province" a line.
	 */
	public static void loadHotCities(int rawResId) {
		// Both collections are cleared first, so a reload replaces their contents rather than
		// appending.
		Constants.hotCities.clear();
		Constants.hotCityMap.clear();
		for (String[] words : readLines(rawResId)) {
			Constants.hotCities.add(words[0]);
			// A one-word line, such as the auto-locate entry, goes into the list but not into the
			// map.
			if (words.length > 1) {
				Constants.hotCityMap.put(words[0], words[1]);
			}
		}
	}

	/**
	 * res/raw/cities: one province a line, "province pinyin: city pinyin city pinyin ...", the
	 * auto-locate entry (with no city) first.
	 */
	public static void loadCities(int rawResId, List<Map<CharSequence, List<CharSequence>>> provinces,
			Map<CharSequence, CharSequence> provincesPy, Map<CharSequence, CharSequence> citiesPy) {
		provinces.clear();
		provincesPy.clear();
		citiesPy.clear();
		for (String[] words : readLines(rawResId)) {
			List<CharSequence> cities = new ArrayList<CharSequence>();
			// From index 2 the words come in city and pinyin pairs, and an unpaired last word is
			// dropped. Example: "P py: A apy B" splits into [P, py, A, apy, B] and yields city A
			// only.
			for (int i = 2; i + 1 < words.length; i += 2) {
				cities.add(words[i]);
				citiesPy.put(words[i], words[i + 1]);
			}
			Map<CharSequence, List<CharSequence>> province = new HashMap<CharSequence, List<CharSequence>>();
			province.put(words[0], cities);
			provinces.add(province);
			// Every line needs at least a province and its pinyin, because words[1] is read
			// without a check.
			provincesPy.put(words[0], words[1]);
		}
	}

	/** The lines of a UTF-8 raw file that are not empty or comments, split into words. */
	private static List<String[]> readLines(int rawResId) {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(WeatherApplication.getContext()
					.getResources().openRawResource(rawResId), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// The colon becomes a space, so "py:" and "py :" split the same way.
					line = line.replace(':', ' ').trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						lines.add(line.split("\\s+"));
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "error", e);
		}
		return lines;
	}
}
