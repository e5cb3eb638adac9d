package com.base.datacollect;

import android.content.Context;

import java.util.Map;

public class BaseDataCollectFormat extends AbsDataCollectFormat {

	public BaseDataCollectFormat(Context aContext, String aItemId) {
		super(aContext, aItemId);
	}

	/**
	 * Adds nothing beyond the defaults, item ID, imei and imsi.
	 */
	@Override
	protected void doSetupDataCollectKey(Map<String, String> aValue) {
	}
}
