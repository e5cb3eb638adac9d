package com.solretix.android.wall;

import android.os.Message;

/**
 * 等待广告列表数据，然后通知 handler.
 */
class DataLoadRunnable implements Runnable {
	final MoreAdActivity activity;

	  DataLoadRunnable( MoreAdActivity aContext){
		  this.activity = aContext;
	  }

	@Override
	public void run() {
		while(activity.adList.isEmpty()&&activity.firstPage){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
		activity.firstPage = true;
        Message msg = Message.obtain();
        msg.obj = activity.adList;;
        msg.what = 1;
        activity.pollHandler.sendMessage(msg);
	}
}
