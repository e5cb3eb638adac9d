/*
 * Uploads device information once, in the background. It first sets DeviceInfo.installType to 1
 * when the host package appears in the system package list, and to 2 otherwise, then posts the
 * request. A reply whose "a" node is "330003" is stored under "keepFirst"/"firstDate".
 */
package com.solretix.android.wall;

import com.solretix.android.adwall.util.DeviceInfo;

/**
 * 上传设备信息线程
 */
class UploadInfoThread extends Thread {
	
	final Adview adView;

	UploadInfoThread(Adview adview) {
		adView = adview;
	}

	@Override
	public void run() {
		// The system package list is searched by substring, not by exact entry.
		if (DeviceInfo.getSystemPackageList(Adview.appContext).indexOf(Adview.appContext.getPackageName()) != -1)
			DeviceInfo.installType = 1;
		else
			DeviceInfo.installType = 2;
		byte[] request = AdRequestBuilder.buildDeviceInfo(Adview.appContext);
		try {
			String response = NetRequest.postData(Adview.appContext, "http://aw.adserver.example/adreq/a/u/upinfo.action", request);
			for (int j = 0; j < 3; j++) {
				if (response != null) {
					String key = ResponseParser.getNode(response, "a").getText();
					if("330003".equals(key)){
						DeviceInfo.putPref(Adview.appContext,"keepFirst","firstDate",key);
					}
					break;
				}
				sleep(100);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
}
