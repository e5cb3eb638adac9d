package com.solretix.android.banner.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solretix.android.banner.utill.StringChecker;

class AdClickHandler extends Handler {

	final AdView adView;

	AdClickHandler(AdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		adView.context = adView.getContext();
		adView.currentAd = (AdData) msg.getData().getSerializable("adInfo");
		if (!adView.initialized) {
            adView.initialized = true;
            ShowSubmitThread showRun = new ShowSubmitThread(this);
            showRun.start();
        }
		final String url = adView.currentAd.getClickContent();
		if(!StringChecker.isEmpty(adView.currentAd.getClickType())){
            final int clickType =Integer.parseInt(adView.currentAd.getClickType());
            if(adView.clickListener != null){
            	adView.clickListener.onReceiveClickAd(clickType);
            }
            switch (clickType) {
			case 1:
				try {
					Activity activity = (Activity) adView.context;
					WebBrowserDialog browserDialog = new WebBrowserDialog(activity,adView.responseHandler,url);
					adView.browserDialog = browserDialog.show();
					adView.browserDialog.show();
					browserDialog.loadUrl(url);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					if (adView.context.getPackageManager().resolveActivity(intent, 0) == null) {
						// No stock browser: the system's choice of browser opens the link.
						intent.setComponent(null);
					}
					adView.context.startActivity(intent);
					Log.e("solreTix",
							"Could not open browser on ad click to " + url, e);
				}
				break;
			case 2:
		            AdLoadingState loadingState = new AdLoadingState(adView.context);
		            adView.progressDialog = loadingState.createDialog();
		            adView.progressDialog.show();
		            ImageLoadThread loadThread = new ImageLoadThread(this,url);
		            loadThread.start();
				break;
			case 3:
				ClickActions.download(adView.context, url);
				break;
			case 4:
			    String[] values = url.split("#");
			    String smsBody = "";
			    if(values.length>1){
			        smsBody = values[0];
                    adView.smsNumber = values[1];
                }
                ClickActions.sendSms(adView.context,adView.smsNumber,smsBody);
                break;
			case 5:
				ClickActions.call(adView.context,url);
				break;
			case 6:
				ClickActions.email(adView.context,url);
				break;
			case 7:
				ClickActions.showMap(adView.context,url);
				break;
            case 8:
                {
                	adView.downloadAd(adView.currentAd);
                }
                break;
		}
	  }
	}

}
