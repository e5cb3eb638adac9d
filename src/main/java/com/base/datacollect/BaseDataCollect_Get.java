package com.base.datacollect;

import android.content.Context;

import com.base.decode.JavaDecode;

public class BaseDataCollect_Get implements IDataCollect {
	private String iData;
	private Context iContext;

	public BaseDataCollect_Get(Context aContext) {
		iContext = aContext;
	}

	/**
	 * Refreshes imei and imsi, then joins non-null pairs as "&key=value" in key-set order, keeping
	 * the leading ampersand, before encoding. Null input clears the data.
	 */
	public void setCollectData(AbsDataCollectFormat aData) {
		if (aData != null) {
			aData.reSetupDate();
			StringBuffer sb = new StringBuffer();
			String[] keylist = aData.getKeyList();
			for (String key : keylist) {
				if (aData.getValue(key) != null) {
					sb.append("&");
					sb.append(key);
					sb.append("=");
					sb.append(aData.getValue(key));
				}
			}
			iData = JavaDecode.encodingUTF(sb.toString());
		} else {
			iData = null;
		}
	}

	@Override
	public String getParam() {
		return iData;
	}
}
