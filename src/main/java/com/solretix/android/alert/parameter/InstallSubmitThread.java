/*
 * Reports one ad's app install from a background thread, and does nothing in test mode. When the
 * network is usable, it posts the install parameters up to three times, stopping at the first
 * reply that parses. A success also deletes any pending AdInfoUnUpload row for the ad. If no reply
 * parses, or the network is unusable, the ad is queued through saveUnuploadedAd for a later
 * attempt.
 */
package com.solretix.android.alert.parameter;

import android.content.Context;

import com.solretix.android.alert.ads.AdInfo;
import com.solretix.android.alert.ads.AdJsonParser;
import com.solretix.android.alert.ads.AdKeys;
import com.solretix.android.alert.ads.AdLog;
import com.solretix.android.alert.ads.AdRequester;
import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.StringUtil;

/**
 * 安装信息提交线程
 */
class InstallSubmitThread extends Thread {
	final Context context;

	final AdInfo adInfo;

	final String packageName;

	final String channel;

	final String adType;

	final BootReceiver service;

	InstallSubmitThread(BootReceiver service, Context context, AdInfo adInfo,
			String packageName, String channel, String adType) {
		this.service = service;
		this.context = context;
		this.adInfo = adInfo;
		this.packageName = packageName;
		this.channel = channel;
		this.adType = adType;
	}

	@Override
	public void run() {
		boolean isTest = DeviceUtil.isTestMode(this.context);
		try {
			if (!isTest) {
				byte[] data = null;
				AdInfo info = null;
				if (DeviceUtil.isNetworkUsable(this.context)) {
					data = AdKeys.buildInstallParams(this.context, this.adInfo
							.getId(), this.packageName, this.channel,
							this.adType);
					// The parameters are built once and resent unchanged on each attempt.
					for (int i = 0; i < 3; i++) {
						String url = "http://ads.example/adreq/a/u/das.action";
						String result = AdRequester.postAdData(this.context,
								url, data);
						info = AdJsonParser.parseSingleAd(result, "a");
						if (info != null) {
							AdLog.logInfo("submitInfo",
									"install sucess submit  result is == "
											+ info.getResultCode());
							// The pending row is removed only when the ad carries its own ad type;
							// otherwise a success leaves any stored row in place.
							if (StringUtil.hasText(this.adInfo.getAdType())) {
								AdInfoDatabase.deleteRecord(this.context,
										"AdInfoUnUpload", adInfo
												.getId());
							}
							break;
						}
						// The pause also follows the last failed attempt, so the worst case is
						// three requests plus 300 ms of sleep before falling through to the save.
						Thread.sleep(100l);
					}
				}
				// 提交失败时保存到本地，待后续重新提交
				if (null == info) {
					// Saves this.adType, the constructor argument, rather than the ad's own type.
					AdInfoDatabase.saveUnuploadedAd(this.context, this.adInfo,
							this.adType);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
