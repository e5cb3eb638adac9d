package com.solretix.android.banner.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

class AdMessageHandler extends Handler {

	final AdView adView;

	AdMessageHandler(AdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adView.hideAd();
			break;
		case 2:
			adView.showAd();
			break;
		case 3:
			if(adView.progressDialog != null){
				adView.progressDialog.dismiss();
	         }
			Bundle bundle=msg.getData();
			String pictureUrl=bundle.getString("picUrl");
			byte[] image= bundle.getByteArray("lookImage");
			if(image != null && image.length != 0){
				AdDialogHolder.showImage(adView.context,adView.clickHandler,image,pictureUrl);
			} else {
				Toast.makeText(adView.context, "加载失败",Toast.LENGTH_LONG).show();
			}
			break;
		case 4://显示
			adView.browserDialog.show();
			break;
		case 5:  //隐去
			adView.browserDialog.dismiss();
			break;
		case 15:
		    if(adView.nextBannerView.descView != null){
		        adView.nextBannerView.descView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		        adView.nextBannerView.descView.setFocusableInTouchMode(true);
		        adView.nextBannerView.descView.setFocusable(true);
		        adView.nextBannerView.descView.setMarqueeRepeatLimit(-1);
		        adView.nextBannerView.descView.requestFocus();
		    }
		    break;
		}
	}

}
