package com.solretix.android.alert.parameter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.solretix.android.alert.ads.AdInfo;
import com.solretix.android.alert.ads.AdRequester;
import com.solretix.android.alert.ads.AdView;
import com.solretix.android.alert.ads.BannerView;
import com.solretix.android.alert.utill.AdType;
import com.solretix.android.alert.utill.DeviceUtil;

/**
 * 启动广告(startAlertAd)，并上报广告下载的应用的安装(PACKAGE_ADDED)
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * 首次使用上报、补报未上报的安装，并在Activity底部加入广告条
	 */
	public static void startAlertAd(Context context) {
		if (DeviceUtil.isNetworkUsable(context)
				&& "".equals(DeviceUtil.getPreference(context, "keepFirst", "firstDate"))) {
			new FirstUseSubmitThread(context).start();
		}
		new BootReceiver().reportUnuploadedAds(context);

		final AdView[] strip = new AdView[1];
		// 擦除按钮、点击广告都会擦去广告条
		strip[0] = new AdView(context, 255, 0, -1, 10, false, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					strip[0].setVisibility(View.GONE);
					strip[0].release();
				}
			}
		});
		((Activity) context).addContentView(strip[0], new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		strip[0].requestAd(context.getPackageName(), false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String packageName = intent.getDataString();
			packageName = packageName.substring(packageName.indexOf(':') + 1);
			reportUnuploadedAds(context);
			AdInfo ad = (AdInfo) BannerView.loadedAds.remove(packageName);
			if (ad != null) {
				new InstallSubmitThread(this, context, ad, packageName, ""
						+ AdType.BANNER.getCode(), ad.getAdType()).start();
				if (AdRequester.adsEnabled) {
					launchPackage(context, packageName);
				}
			}
		}
	}

	void reportUnuploadedAds(Context context) {
		for (Object item : AdInfoDatabase.loadUnuploadedAds(context, "AdInfoUnUpload")) {
			AdInfo ad = (AdInfo) item;
			new InstallSubmitThread(this, context, ad, "", ""
					+ AdType.BANNER.getCode(), ad.getAdType()).start();
		}
	}

	private void launchPackage(Context context, String packageName) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
