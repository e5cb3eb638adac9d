/*
 * Lazy singleton that hands out ITelephoneManager objects backed by the platform TelephonyManager.
 * getInstance stores the context in a static field that create() then reads, so getInstance must
 * run first. The returned object turns a missing permission into "" or null instead of letting
 * SecurityException escape.
 */
package com.base.adapter;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

public class TelephoneManagerFactor
{

	private static TelephoneManagerFactor instance;

	private static Context iContext; // 上下文

	public static TelephoneManagerFactor getInstance(Context aContext)
	{
		// Every call replaces the stored context, as SmsManagerFactor does.
		iContext = aContext;
		if (instance == null)
		{
			instance = new TelephoneManagerFactor();
		}
		return instance;
	}

	/**
	 * The single-SIM manager over TelephonyManager; ids it cannot read are "".
	 */
	public final ITelephoneManager create()
	{
		// Looked up once per create(); the anonymous manager below keeps this instance, so later
		// getInstance calls with another context do not change it.
		final TelephonyManager tm = (TelephonyManager) iContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return new ITelephoneManager() {

			public String getDeviceId() {
				try {
					String id = tm.getDeviceId();
					return id == null ? "" : id;
				} catch (SecurityException e) {
					return "";
				}
			}

			public String getSubscriberId() {
				try {
					String id = tm.getSubscriberId();
					return id == null ? "" : id;
				} catch (SecurityException e) {
					return "";
				}
			}

			public CellLocation getCellLocation() {
				try {
					return tm.getCellLocation();
				} catch (SecurityException e) {
					return null;
				}
			}
		};
	}
}
