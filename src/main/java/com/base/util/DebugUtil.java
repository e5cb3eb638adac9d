/*
 * Loads the properties file once, under the class lock, and serves every later key from memory.
 */
package com.base.util;

import android.content.Context;

import com.base.log.BaseLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * Server settings (MAIN_URL, SECOND_URL, INTEGRAL_URL, VERSION_CHECK_URL...) read from the
 * app's assets/debug.properties.
 */
public class DebugUtil {
	private static final String FILE = "debug.properties";
	private static Properties iValues;

	public static synchronized String getDebugValue(Context aContext, String aKey) {
		// A missing or unreadable file still caches the Properties, possibly empty, so the file is
		// not read again and unknown keys give null.
		if (iValues == null) {
			Properties values = new Properties();
			try {
				InputStream is = aContext.getAssets().open(FILE);
				values.load(is);
				is.close();
			} catch (Exception e) {
				BaseLog.print(e);
			}
			iValues = values;
		}
		return iValues.getProperty(aKey);
	}
}
