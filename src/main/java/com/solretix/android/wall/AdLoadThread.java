package com.solretix.android.wall;

/**
 * 上报当前显示的广告
 */
class AdLoadThread extends Thread {
	final MoreAdHandler handler;

	  AdLoadThread(MoreAdHandler moreAdHandler) {
          this.handler = moreAdHandler;
      }
	@Override
	public void run() {
		String randomCode = handler.activity.loadedAds.get(handler.activity.pageIndex).getRandomCode();
		String adId = handler.activity.loadedAds.get(handler.activity.pageIndex).getId();
		MoreAdActivity.reportAdRequest(MoreAdActivity.activeContext, randomCode, adId, 0);
	}
}
