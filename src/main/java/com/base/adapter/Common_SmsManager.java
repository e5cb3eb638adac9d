/*
 * Only keeps the Context it is built with; ISmsManager declares no methods, so there is nothing
 * else to implement.
 */
package com.base.adapter;

import android.content.Context;

/**
 * The SMS sender of single-SIM and CDMA phones.
 */
class Common_SmsManager implements ISmsManager {
	private Context iContext;

	Common_SmsManager(Context aContext) {
		iContext = aContext;
	}
}
