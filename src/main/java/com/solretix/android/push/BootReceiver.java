package com.solretix.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the push SDK: schedules the repeating push check (MyService) from the app and after a
 * reboot, and reports the install of an ad's app.
 */
public class BootReceiver extends BroadcastReceiver {
	static Context appContext;
	String pkgName = "";

	/** Called by the app's first activity: the check runs in 10 minutes and every 10 minutes. */
	public static void startPushAd(Context context) {
		appContext = context.getApplicationContext();
		scheduleRepeatingAlarm(appContext, 10, 10);
		LocationUpdater.requestLocation(context);
		SolretixUtil.checkUpdate(context);
	}

	/** Runs the push check after firstDelay minutes, then every interval minutes. */
	static void scheduleRepeatingAlarm(Context context, int firstDelay, int interval) {
		PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, MyService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + firstDelay * 60000L, interval * 60000L, operation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context.getApplicationContext();
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			scheduleRepeatingAlarm(context, 10, 10);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			pkgName = intent.getData().getSchemeSpecificPart();
			// install reports that failed before
			for (Object item : AdStorage.getPendingAds(context)) {
				Object[] pending = (Object[]) item;
				new InstallSubmitTask(this, context, (AdInfo) pending[0], "s", (String) pending[1]).start();
			}
			AdInfo ad = (AdInfo) MyService.adCache.remove(pkgName);
			if (ad != null) {
				new InstallSubmitTask(this, context, ad, "s", String.valueOf(AdType.PUSH.getValue())).start();
				if (PushAdManager.enabled) {
					ActionHandler.launchApp(context, "", pkgName);
					new SubmitTask(this, ad).start();
				}
			}
		}
	}
}
