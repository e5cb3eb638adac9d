/*
 * Runs on its own thread and posts the first-use parameters from AdKeys to the server once, then
 * parses the reply as a single ad. When the result code is 330003, it stores that code under
 * firstDate in the keepFirst preferences. There is no retry, and any exception is printed and
 * dropped.
 */
package com.solretix.android.alert.parameter;

import android.content.Context;

import com.solretix.android.alert.ads.AdInfo;
import com.solretix.android.alert.ads.AdJsonParser;
import com.solretix.android.alert.ads.AdKeys;
import com.solretix.android.alert.ads.AdLog;
import com.solretix.android.alert.ads.AdRequester;
import com.solretix.android.alert.utill.DeviceUtil;

/**
 * 首次使用信息提交线程
 */
final class FirstUseSubmitThread extends Thread {
	final Context context;

	FirstUseSubmitThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		AdInfo info = null;
		byte[] data = AdKeys.buildFirstUseParams(context);
		try {
			String result = AdRequester.postAdData(this.context,
					"http://ads.example/adreq/a/u/upinfo.action", data);
			info = AdJsonParser.parseSingleAd(result, "a");
			// A null parse result skips both the log line and the preference write.
			if (null != info) {
				String status = info.getResultCode();
				AdLog.logInfo("submitInfo",
						"fisrt useInfo  information submit  result is : "
								+ status);
				if ("330003".equals(status)) {
					DeviceUtil.putPreference(this.context,
							"keepFirst",
							"firstDate",
							status);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
