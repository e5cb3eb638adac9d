/*
 * The tag and the on/off switch are fixed at construction; a disabled logger skips both the String
 * conversion and the Log call.
 */
package com.base.log;

import android.util.Log;

/**
 * Logger with its own tag; prints only when enabled.
 */
public class JLog {
	private final String iTag;
	private final boolean iEnabled;

	public JLog(String aTag, boolean aEnabled) {
		iTag = aTag;
		iEnabled = aEnabled;
	}

	public void print(Object aMsg) {
		if (iEnabled) {
			Log.d(iTag, String.valueOf(aMsg));
		}
	}
}
