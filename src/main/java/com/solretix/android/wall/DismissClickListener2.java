package com.solretix.android.wall;

import android.view.View;

/***
 * 关闭【广告详细信息】对话框点击监听器
 */
class DismissClickListener2 implements View.OnClickListener {

	final AdPopupHolder holder;
	
	DismissClickListener2(AdPopupHolder adPopupHolder) {
		super();
		holder = adPopupHolder;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.detailDialog.dismiss();
	}
}
