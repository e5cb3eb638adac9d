package com.solretix.android.wall;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.solretix.android.adwall.util.ImageUtil;

import java.util.ArrayList;

class MoreAdHandler extends Handler
 {
		final MoreAdActivity activity;

		MoreAdHandler(MoreAdActivity moreAdActivity) {
        this.activity = moreAdActivity;
    }
		@Override
        public void handleMessage(Message msg) {
         switch (msg.what) {
              case 1:
            	  activity.progressBar.setVisibility(View.GONE);
                  break;
              case 2:
            	  ArrayList<AdItem> newList = (ArrayList<AdItem>) msg.obj;
            	  if(newList.isEmpty()&&!activity.reloadNeeded){
            		  if(activity.adList.size()==0){
            			  Toast.makeText(MoreAdActivity.activeContext, "无数据", Toast.LENGTH_LONG).show();
            		  }
            		  activity.pageNumber = -1;
            		  
          			activity.footerText.setText("已到达末尾");
            		  activity.loadingImage.setVisibility(View.GONE);
            		  activity.loadingImage.clearAnimation();
            	  }else{
            		  activity.adList.addAll(newList);
                	  if (activity.listAdapter == null) {
  					 activity.listAdapter = new AdListAdapter(MoreAdActivity.activeContext,activity.adList);// 初始化adapter
  					activity.listView.setAdapter(activity.listAdapter);// 设置适配器。
                	  activity.listView.setVisibility(View.VISIBLE);
                	  
                	  
                	  if(activity.listAdapter.getCount()<2){
                		  activity.footerView.setVisibility(View.GONE);
                    	  if(activity.footerView!=null){
                    		  activity.listView.removeFooterView(activity.footerView);
                    	  }
                	  }
  				}else{
  					activity.listAdapter.notifyDataSetChanged();
                  }
  				if(activity.isFirst){
  					new AdReportThread(this, newList).start();
  				}
            	  }
            	  
				activity.progressBar.setVisibility(View.GONE);
                break;
              case 3:
            	  ImageUtil.recycleImage(activity.animaImage);
            	  if(activity.loadedAds.size()>0){
            		  activity.loadImage(activity.loadedAds.get(activity.pageIndex).getImageUrl(), activity.animaImage, true);
            		  String id = activity.loadedAds.get(activity.pageIndex).getId();
				if(activity.isFirst&&!MoreAdActivity.tempList.contains(id)){
					MoreAdActivity.tempList.add(id);
					new AdLoadThread(this).start();
				}
              	  TranslateAnimation animation07 = new TranslateAnimation(0, 0, 50, 0);
          			animation07.setDuration(500);
          			AlphaAnimation alpha = new AlphaAnimation(0, 1);
          			alpha.setDuration(300);
          			AnimationSet animationSet = new AnimationSet(true);
          			animationSet.addAnimation(animation07);
          			animationSet.addAnimation(alpha);
              		activity.animaImage.startAnimation(animationSet);
            	  }
                break;
              case 4:
            	  if (activity.loadedAds == null) {
                 	
   				} else if (activity.loadedAds.size() > 1) {
   					activity.backLayout.setVisibility(View.VISIBLE);
   					activity.animaImage.setVisibility(View.VISIBLE);
   					
   					if ( MoreAdActivity.pollThread == null) {
   						 MoreAdActivity.pollThread = new Thread(activity.pollRunnable);
   						 MoreAdActivity.pollThread.start();

   					}
                 	
   				} else if (activity.loadedAds.size() > 0) {
   					activity.backLayout.setVisibility(View.VISIBLE);
   					activity.animaImage.setVisibility(View.VISIBLE);
   					activity.loadImage(activity.loadedAds.get(activity.pageIndex).getImageUrl(), activity.animaImage, true);
   					MoreAdActivity.tempList.add(activity.loadedAds.get(activity.pageIndex).getId());
					if(activity.isFirst){
						new AdLoadThread(this).start();
					}
   				}else{
   					activity.animaImage.setVisibility(View.GONE);
   					activity.backLayout.setVisibility(View.GONE);
   				}
                  break;
              case 5:
            	  activity.dialog.show();
            	  break;
              case 6:
            	  activity.dialog.dismiss();
            	  break;
              default:
                  break;
              }
       }

}
