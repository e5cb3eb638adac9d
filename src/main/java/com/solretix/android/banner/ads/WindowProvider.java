/*
 * Constructs com.android.internal.policy.PhoneWindow directly, so that internal class must be
 * reachable at compile and run time.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.view.Window;

import com.android.internal.policy.PhoneWindow;

/**
 * A bare window for the floating video ad.
 */
class WindowProvider {

	static Window createWindow(Context context) {
		return new PhoneWindow(context);
	}
}
