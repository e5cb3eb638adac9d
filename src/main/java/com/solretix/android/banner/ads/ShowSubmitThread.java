/*
 * Reports cached displays and then the current ad's click on a background thread. It stamps
 * submitTime with the present time first, whether or not any records exist, and AdRequestThread
 * measures its report interval from that stamp.
 */
package com.solretix.android.banner.ads;

import com.solretix.android.banner.parameter.SubmitType;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;

class ShowSubmitThread extends Thread {

	final AdClickHandler holder;
	
	ShowSubmitThread(AdClickHandler adClickHandler) {
		this.holder = adClickHandler;
	}

	@Override
	public void run() {
		StringBuffer showParam = new StringBuffer();
		ArrayList<ConfigBean> adCaches = AdCache.getRecords(holder.adView.context);
		Utilities.putLong(holder.adView.context, "submitData", "submitTime", System.currentTimeMillis());
		if(adCaches.size() > 0){
			for (ConfigBean adCache : adCaches) {
				// Each record becomes "url#content,", so two records give "u1#c1,u2#c2," with the
				// trailing comma kept.
				showParam.append(adCache.getUrl() + "#" + adCache.getContent())
						.append(",");
			}
			//上报展示数据
			holder.adView.submitAdInfo(
					holder.adView.getContext(), "1",
					showParam.toString(),
					SubmitType.SHOW.getValue());
		}
		try {
			Thread.sleep(50L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (holder.adView.currentAd != null) {
			//上报点击数据
			holder.adView.submitAdInfo(
					AdView.appContext,
							holder.adView.currentAd.getExtra(),
							holder.adView.currentAd.getAdId(),
							SubmitType.CLICK.getValue());
		}

	}
}
