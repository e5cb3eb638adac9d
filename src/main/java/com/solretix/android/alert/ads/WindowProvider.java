package com.solretix.android.alert.ads;

import android.content.Context;
import android.view.Window;

import com.android.internal.policy.PhoneWindow;

/**
 * 新建一个不属于任何Activity的窗口(浮动视频窗口)
 */
class WindowProvider {
	static Window create(Context context) {
		return new PhoneWindow(context);
	}
}
