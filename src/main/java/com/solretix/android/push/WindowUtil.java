package com.solretix.android.push;

import android.content.Context;
import android.view.Window;

import com.android.internal.policy.PhoneWindow;

class WindowUtil {

	/** A bare window, not attached to an activity. */
	static Window createWindow(Context context) {
		return new PhoneWindow(context);
	}
}
