/*
 * A platform-neutral view of device ID, subscriber ID and cell location, which
 * TelephoneManagerFactor.create returns over TelephonyManager.
 */
package com.base.adapter;

import android.telephony.CellLocation;

/**
 * The phone's identity and cell, whatever the platform.
 */
public interface ITelephoneManager {

	String getDeviceId();

	String getSubscriberId();

	CellLocation getCellLocation();
}
