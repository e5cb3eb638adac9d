/*
 * Sends one stat request for an ad and uses the server's reply to set AdRequester.enabled. The
 * same body is posted up to three times: a reply that parses ends the loop, one that does not
 * waits 100 ms and retries, and any exception stops at once, leaving enabled unchanged.
 */
package com.solretix.android.banner.ads;

class AdSubmitThread extends Thread {

	final String packageName;
	final AdData data;
	final AdView adView;

	AdSubmitThread(AdView adView, AdData data, String packageName) {
		this.adView = adView;
		this.data = data;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		byte[] postBytes = AdRequestBuilder.buildStatRequest(AdView.appContext,
				data.getAdId(), "d", packageName, "1");
		for (int i = 0; i < 3; i++) {
			try {
				String respone = AdRequester
						.postHttpClient(
								AdView.appContext,
								"http://bn3u.adserver.example/adreq/a/u/das.action",
								postBytes);
				AdData ad = AdParser.parseAdItem(respone, "b");
				if (ad != null) {
					AdRequester.enabled = "1".equals(ad.getStatus());
					break;
				} else {
					Thread.sleep(100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
