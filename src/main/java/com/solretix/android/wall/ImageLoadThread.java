/*
 * Downloads one image's bytes on this thread and stores them, with the URL, in the activity's
 * lookImageBytes and lookImageUrl. If the activity has a messageHandler, it sends the supplied
 * Message with the bytes under "lookImage" and the URL under "sendAim". The handler then reads
 * that bundle on its own thread.
 */
package com.solretix.android.wall;

import android.os.Bundle;
import android.os.Message;

import com.solretix.android.adwall.util.DeviceInfo;

class ImageLoadThread extends Thread {

	final MoreAdActivity activity;
	final String imageUrl;
	final Bundle bundle;
	final Message message;
	
	ImageLoadThread(MoreAdActivity act, String url, Bundle b, Message m) {
		this.activity = act;
		this.imageUrl = url;
		this.bundle = b;
		this.message = m;
	}

	public void run() {
		// 从网络下载图片
		activity.lookImageBytes = DeviceInfo.downloadBytes(
				MoreAdActivity.activeContext, imageUrl, true);
		activity.lookImageUrl = imageUrl;

		if (activity.messageHandler != null) {
			bundle.putByteArray("lookImage", activity.lookImageBytes);
			bundle.putString("sendAim", imageUrl);
			message.setData(bundle);

			activity.messageHandler.sendMessage(message);
		}
	}
}
