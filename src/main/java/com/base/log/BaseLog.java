/*
 * Writes any object, with null printed as "null", to the debug log under one fixed tag.
 */
package com.base.log;

import android.util.Log;

/**
 * Debug log of the base library.
 */
public class BaseLog {
	private static final String TAG = "BaseLog";

	public static void print(Object aMsg) {
		Log.d(TAG, String.valueOf(aMsg));
	}
}
