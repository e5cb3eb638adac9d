package com.solretix.android.wall;

import android.view.View;

//循环切换显示的广告图片，每 10 秒切换一次
class AdRotationRunnable implements Runnable {
	final MoreAdActivity activity;

	  AdRotationRunnable(MoreAdActivity moreAdActivity) {
          this.activity = moreAdActivity;
      }

       @Override
       public void run() {
    	   boolean showAnima = false;
    	   if(activity.animaImage.getVisibility() == View.VISIBLE){
    		   showAnima = true;
    	   }
           if (activity.loadedAds.size() > 0&&showAnima) {
               for (int i = 0; i < activity.loadedAds.size(); i++) {
                   try {
                       if (activity.dialogShowing) {
                           Thread.sleep(10000);
                           if (i == activity.loadedAds.size() - 1)
                               i = -1;
                       } else {
                    	   showAnima = false;
                    	   if(activity.animaImage.getVisibility() == View.VISIBLE){
                    		   showAnima = true;
                    	   }
                    	   if(showAnima){
                    		   activity.pageIndex = i;
                    		   activity.pollHandler.sendEmptyMessage(3);
                    		   Thread.sleep(10000);
                    		   if (i == activity.loadedAds.size() - 1)
                                i = -1;
                    	   }else{
                    		   break;
                    	   }
                    	   
                       }
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
           }
      }
}
