/*
 * Runs one ad action on the main thread for MoreAdActivity. Each message first closes the
 * activity's detail dialog, then reads the "sendAim" string from the message data and switches on
 * msg.what. Codes 1 to 7 in turn open a page in an in-app BrowserDialog, save image bytes, dial,
 * send an SMS, send mail, show a map and play a video. All of them go through
 * MoreAdActivity.activeContext, which must already be set when a message arrives.
 */
package com.solretix.android.wall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solretix.android.adwall.util.ImageUtil;

/***
 *	广告行为处理器
 */
class AdActionHandler extends Handler {

	final MoreAdActivity activity;
	
	AdActionHandler(MoreAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The detail dialog is closed before every action, so no action opens on top of it.
		if (activity.detailDialog != null)
			activity.detailDialog.dismiss();
		String sendAim = msg.getData().getString("sendAim");
		switch (msg.what) {
			case 1:
				try {// 用指定浏览器打开
					// The cast throws if activeContext is not an Activity. That exception, or any
					// failure while building or showing the dialog, drops to the catch, which
					// opens sendAim in the system browser instead; NEW_TASK lets startActivity
					// work from a non-Activity context.
					Activity actTemp = (Activity) MoreAdActivity.activeContext;
					BrowserDialog bd = new BrowserDialog(actTemp, activity.pollHandler,
							sendAim);
					activity.dialog = bd.createDialog();
					activity.dialog.show();
					bd.loadUrl(sendAim);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(sendAim));
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					MoreAdActivity.activeContext.startActivity(intent);
				}
				break;
			case 2:// 查看大图
				Bundle bundleData = msg.getData();
				byte[] bytes = bundleData.getByteArray("lookImage");
				// When "lookImage" is missing or empty, only a toast is shown and nothing is
				// saved.
				if (bytes == null || bytes.length == 0) {
					Toast.makeText(MoreAdActivity.activeContext, "加载失败",
							Toast.LENGTH_LONG).show();
					break;
				}
				ImageUtil.saveImage(MoreAdActivity.activeContext,
						null, bytes, sendAim);
				break;
			case 3:// 打开应用
				AdActionUtil.dial(MoreAdActivity.activeContext, sendAim);
				break;
			case 4:// 下载并安装
				// sendAim may have the form "a#b", which gives sendAim "a" and currentTip "b".
				// Without a '#', or with nothing after it (split drops trailing empties), the
				// whole string is kept and the previous currentTip is sent again.
				String arr[] = sendAim.split("#");
				if(arr.length > 1){
					sendAim = arr[0];
					activity.currentTip = arr[1];
				}
				AdActionUtil.sendSms(MoreAdActivity.activeContext, activity.currentTip, sendAim);
				break;
			case 5:
				AdActionUtil.sendMail(MoreAdActivity.activeContext,
						sendAim);
				break;
			case 6:
				AdActionUtil.showMap(MoreAdActivity.activeContext, sendAim);
				break;
			case 7:
				AdActionUtil.playVideo(MoreAdActivity.activeContext, sendAim);
				break;
		}
	}
	
}
