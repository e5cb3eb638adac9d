package com.solretix.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solretix.android.push.util.PushHelper;

import java.util.Hashtable;
import java.util.Map;

/**
 * Runs the push check that the repeating alarm starts: fetches or refreshes the ads and shows
 * the one chosen. adCache keeps the ads whose app was downloaded, by package, until it installs.
 */
public class MyService extends Service {
	static final String AD_URL = "http://ts3d.adservice.example/adreq/a/r/n/push_ad.action";
	static final String TEST_AD_URL = "http://ts3d.adservice.example/adreq/a/r/t/push_ad_test.action";
	static Map adCache = new Hashtable();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				String url = PushHelper.isTestMode(MyService.this) ? TEST_AD_URL : AD_URL;
				AdInfo ad = PushAdManager.requestAd(MyService.this, Boolean.FALSE, url, String.valueOf(AdType.PUSH.getValue()));
				if (ad != null) {
					new PushNotifier(MyService.this, ad).show();
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
