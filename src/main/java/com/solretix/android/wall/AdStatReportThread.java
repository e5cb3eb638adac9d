/*
 * Sends one "d" tracking report for an ad, with adParam and the ad-wall type code, on a background
 * thread. The "b" node of the response sets the global Adview.enabled flag.
 */
package com.solretix.android.wall;

import com.solretix.android.adwall.util.AdType;

/**
 * 上报广告统计线程
 */
class AdStatReportThread extends Thread {

	final MoreAdActivity activity;
	final AdItem adInfo;
	final String adParam;
	
	AdStatReportThread(MoreAdActivity activity, AdItem adInfo, String adParam) {
		super();
		this.activity = activity;
		this.adInfo = adInfo;
		this.adParam = adParam;
	}
	
	@Override
	public void run() {
		try {
			byte[] req = AdRequestBuilder.buildTrackingRequest(MoreAdActivity.activeContext, adInfo.getId(), "d",
					adParam, "" + AdType.ADWALL.getCode());
			String response = null;
			// Up to three posts. A null response waits 100 ms before the next try, and any
			// exception ends all tries.
			for (int j = 0; j < 3; j++) {
				response = NetRequest.postData(MoreAdActivity.activeContext, "http://aw.adserver.example/adreq/a/u/das.action", req);
				if (response != null) {
					ResponseParser.getNode(response, "a").getText();
					Adview.enabled = "1".equals(ResponseParser.getNode(response, "b")
							.getText());
					break;
				}
				sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
