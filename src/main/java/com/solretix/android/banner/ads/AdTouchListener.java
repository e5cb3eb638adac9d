/*
 * Handles touches on a banner: for an ad whose prompt is not "0", it opens network settings when
 * offline or makes the host banner send the click info through its click handler. It always
 * returns false, so the view still receives the event.
 */
package com.solretix.android.banner.ads;

import android.view.MotionEvent;
import android.view.View;

import com.solretix.android.banner.utill.Utilities;

/**
 * Sends the ad click info when the banner is touched, or asks for a
 * network connection when none is available.
 */
class AdTouchListener  implements View.OnTouchListener
{
	final AdBannerView host;
	final AdData adItem;

	AdTouchListener(AdBannerView host,AdData adItem)
	{
		this.host = host;
		this.adItem=adItem;
	}

	/**
	 * Runs for every motion event (down, move and up alike), so a single tap can reach the branch
	 * below more than once.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event){
		// A null ad, or a prompt of "0", disables click handling for that ad.
		if(adItem==null||"0".equals(adItem.getPrompt())){
			return false;
		}
		if(!Utilities.isNetworkAvailable(host.context)){

			Utilities.showNetworkSettings(host.context);
		}else{

			host.sendAdInfo(host.clickHandler);
		}
		return false;
	}
		

}
