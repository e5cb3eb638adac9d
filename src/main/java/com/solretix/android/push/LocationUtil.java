/*
 * Looks up the stored area string, trying the "location" preference first and then the
 * "winadparams" one; emulators always get an empty string.
 */
package com.solretix.android.push;

import android.content.Context;

import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;

public class LocationUtil {

	/**
	 * Last value getArea read or set.
	 */
	static String currentArea;

	public static String getArea(Context context) {
		if (PushHelper.isEmulator(context)) {
			currentArea = "";
			return "";
		}
		currentArea = PushHelper.getStringPref(context, "location",
				"locationdataNew");
		if (StringUtils.isEmpty(currentArea)) {
			currentArea = PushHelper.getStringPref(context, "winadparams",
					"area");
		}
		return StringUtils.isEmpty(currentArea) ? "" : currentArea;
	}
}
