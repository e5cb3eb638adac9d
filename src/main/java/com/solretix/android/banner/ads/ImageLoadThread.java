/*
 * Downloads one image off the main thread, keeps the bytes on the AdView, and sends them with the
 * URL to responseHandler as a message with what 3 and keys "lookImage" and "picUrl", so the
 * handler's own thread does the rest.
 */
package com.solretix.android.banner.ads;

import android.os.Bundle;
import android.os.Message;

import com.solretix.android.banner.utill.Utilities;

class ImageLoadThread extends Thread {
	
	final String imageUrl;
	final  AdClickHandler holder;
	
	

	ImageLoadThread(AdClickHandler adClickHandler, String imageUrl) {
		this.holder = adClickHandler;
		this.imageUrl = imageUrl;
	}

	@Override
	public void run() {
		holder.adView.responseBytes = Utilities.downloadBytes(AdView.appContext, imageUrl, true);
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putByteArray("lookImage", holder.adView.responseBytes);
		bundle.putString("picUrl", imageUrl);
		msg.setData(bundle);
		holder.adView.responseHandler.sendMessage(msg);
		
	}
}
