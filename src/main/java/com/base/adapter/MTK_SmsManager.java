/*
 * Keeps the Context and the SIM number it is built with; ISmsManager declares no methods, so
 * nothing more is implemented.
 */
package com.base.adapter;

import android.content.Context;

/**
 * Stand-in for the MediaTek dual-SIM SMS sender, whose chip API cannot be had.
 */
class MTK_SmsManager implements ISmsManager {
	private Context iContext;
	private int iSimId;

	MTK_SmsManager(Context aContext, Object aSmsManager, int aSimId) {
		iContext = aContext;
		iSimId = aSimId;
	}
}
