/*
 * Cancel button of the banner detail dialog. It reaches the dialog through the AdPopupHolder's
 * activity, which is also the dismiss listener that then runs.
 */
package com.solretix.android.wall;

import android.view.View;

/***
 * 关闭【广告详细信息】对话框点击监听器
 */
class BannerDetailDismissListener implements View.OnClickListener {

	final AdPopupHolder holder;
	
	BannerDetailDismissListener(AdPopupHolder adPopupHolder) {
		super();
		holder = adPopupHolder;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.detailDialog.dismiss();
	}
}
