package com.solretix.android.push;

import android.util.Log;

class Logger {

	static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	static void logVerbose(String tag, String message) {
		Log.v(tag, message);
	}

	static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}
}
