package com.solretix.android.wall;

import com.solretix.android.adwall.util.DeviceInfo;

import java.util.ArrayList;

/**
 * 上报本次加载的广告
 */
class AdReportThread extends Thread {
	final MoreAdHandler handler;
	final ArrayList<AdItem> items;

	  AdReportThread(final MoreAdHandler msgHandler,final ArrayList<AdItem> list){
		handler = msgHandler;
		items = list;
	  }

	@Override
	public void run() {
		try {
			StringBuffer randomCodes = new StringBuffer();
			StringBuffer adIds = new StringBuffer();
			for(int i=0;i<items.size();i++){
				randomCodes.append(items.get(i).getRandomCode()).append(",");
				adIds.append(items.get(i).getId()).append(",");
			}
			if(DeviceInfo.isNetworkConnected(MoreAdActivity.activeContext)){
				MoreAdActivity.reportAdRequest(MoreAdActivity.activeContext, randomCodes.toString(), adIds.toString(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
