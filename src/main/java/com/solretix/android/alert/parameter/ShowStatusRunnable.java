/*
 * Requests the user's score for the owner's package and retries until a non-null response, up to
 * five times. The response is decrypted with DesCipher and split by parseUserScore into a grade
 * and an activity flag. A non-negative grade is saved under AdScore/score, and the flag sends
 * message 1 (active) or 0 (inactive) to the owner's handler.
 */
package com.solretix.android.alert.parameter;

import com.solretix.android.alert.ads.AdKeys;
import com.solretix.android.alert.ads.AdRequester;
import com.solretix.android.alert.ads.DesCipher;
import com.solretix.android.alert.utill.DeviceUtil;

class ShowStatusRunnable implements Runnable {
	final WhetherShowBinnerAd owner;

	ShowStatusRunnable(WhetherShowBinnerAd owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String response = null;
		String requestParam = AdKeys.buildScoreRequest(
				WhetherShowBinnerAd.appContext, "1", this.owner.packageName);
		// There is no pause between attempts; if all five return null, nothing is saved and no
		// message is sent.
		for (int i = 0; i < 5; i++) {
			String requestUrl = "http://ads.example/adreq/a/r/cs.action";
			byte[] responseBytes = AdRequester.fetchAdData(
					WhetherShowBinnerAd.appContext, requestUrl, requestParam,
					"");
			if (responseBytes != null) {
				response = DesCipher.decrypt(responseBytes, AdKeys.key);
				break;
			}
		}
		if (response != null) {
			int[] dataResult = WhetherShowBinnerAd.parseUserScore(response);
			int gradeNum = dataResult[0];
			// Any non-zero second value counts as active; for example, a value of 2 gives true and
			// therefore message 1.
			boolean activityStatus = dataResult[1] == 0 ? false : true;
			// A negative grade skips the write and keeps the previously stored score.
			if (gradeNum >= 0) {
				DeviceUtil.putPreference(
						WhetherShowBinnerAd.appContext,
						"AdScore", "score", ""
								+ gradeNum);
			}
			if (activityStatus == false) {
				this.owner.handler.sendEmptyMessage(0);
			} else {
				this.owner.handler.sendEmptyMessage(1);
			}
		}
	}
}
