/*
 * Handles a click in the ad detail popup for the ad at the activity's current pageIndex: it
 * reports a click, runs that ad's action against the dialog's download button, then closes the
 * detail dialog.
 */
package com.solretix.android.wall;

import android.view.View;

/***
 *	广告点击事件监听器
 */
class AdItemClickListener implements View.OnClickListener {
	
	final AdPopupHolder holder;
	
	AdItemClickListener(AdPopupHolder adPopupHolder) {
		holder = adPopupHolder;
	}
	
	@Override
	public void onClick(View v) {
		// The ad is looked up on each click, so pageIndex must be a valid index into loadedAds or
		// get throws.
		holder.activity.reportAdClick(MoreAdActivity.activeContext, holder.activity.loadedAds.get(holder.activity.pageIndex).getRandomCode(), holder.activity.loadedAds.get(holder.activity.pageIndex).getId(), 1);
		holder.activity.handleAdAction(holder.activity.loadedAds.get(holder.activity.pageIndex), holder.activity.dialogHolder.downloadButton);
		holder.activity.detailDialog.dismiss();
	}
}
