package com.solretix.android.wall;

import android.view.View;
import android.widget.AbsListView;

class MoreAdScrollListener implements AbsListView.OnScrollListener {
	final MoreAdActivity activity;

	  MoreAdScrollListener(MoreAdActivity moreAdActivity) {
		  this.activity = moreAdActivity;
	  }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(totalItemCount>=2){
			if (activity.pageNumber == -1) {
				activity.footerText.setText("已到达末尾");
				activity.loadingImage.setVisibility(View.GONE);
				activity.loadingImage.clearAnimation();
	
			} else {
				// 最后一项已显示
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 查看loadThread，如果线程为null，则下载数据
					if ( MoreAdActivity.loadThread == null) {
						MoreAdActivity.loadThread = new AdListLoaderThread(activity, null);
						MoreAdActivity.loadThread.start();
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
