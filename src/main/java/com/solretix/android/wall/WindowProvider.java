/*
 * Returns a new PhoneWindow for the context, typed as the public Window so callers never touch the
 * internal class.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.view.Window;

import com.android.internal.policy.PhoneWindow;

/**
 * Makes the bare window of the video overlay, as the platform's hidden window factory does.
 */
class WindowProvider {

	static Window getWindow(Context context) {
		return new PhoneWindow(context);
	}
}
