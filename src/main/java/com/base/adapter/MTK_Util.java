/*
 * getUsingSimID ignores its Context and returns 0 on every call.
 */
package com.base.adapter;

import android.content.Context;

/**
 * Stand-in for the MediaTek dual-SIM API, which cannot be had: the first SIM is the one in use.
 */
class MTK_Util {

	static int getUsingSimID(Context aContext) {
		return 0;
	}
}
