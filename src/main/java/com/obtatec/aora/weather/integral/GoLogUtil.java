/*
 * Thin wrappers over android.util.Log at error, info and verbose levels. The one-argument forms
 * use the GoLog tag, and every message passes through String.valueOf, so a null msg is logged as
 * the text null.
 */
package com.obtatec.aora.weather.integral;

import android.util.Log;

/**
 * Log of the points market.
 */
public class GoLogUtil {
	private static final String TAG = "GoLog";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
