/*
 * Reacts to package installs. It takes the package name from the broadcast data, drops cached
 * banner ads for it, then reports every stored ad that has not yet been reported. If this process
 * recorded an ad for that package in AdView.adsByPackage, it reports that ad, forgets it and may
 * launch the app. Each report runs on its own AdReportThread.
 */
package com.solretix.android.banner.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solretix.android.banner.parameter.AdType;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver
{
	/**
	 * Set in onReceive before reportPendingAds reads it, so that order must hold.
	 */
	String packageName = "";

	private void reportPendingAds(Context context)
	{
		ArrayList pendingAds = AdCache.loadPendingReports(context, "AdInfoUnUpload");

		if (Utilities.isNetworkAvailable(context) && pendingAds.size() > 0)
		{
			// Each stored ad is reported with its own report extra and action s.
			for (Object item : pendingAds)
			{
				AdData ad = (AdData) item;
				String installPackageName = ad.getReportExtra();
				String installSuccess = "s"; // report as install success
				this.reportAdEvent(context, ad, installPackageName, installSuccess);
			}
		}

		boolean contains = AdView.adsByPackage.containsKey(this.packageName);
		if (contains)
		{
			AdData ad = (AdData) AdView.adsByPackage.get(this.packageName);

			this.reportAdEvent(context, ad, "" + AdType.BANNER.getValue(), "s");

			AdView.adsByPackage.remove(this.packageName);

			// The app is launched only when AdRequester.enabled is set. A launch that finds an
			// intent is reported again with action w.
			if (AdRequester.enabled)
			{
				this.launchPackage(context, ad, this.packageName);
			}
		}
	}

	/**
	 * Launches the newly installed package.
	 */
	private void launchPackage(Context context, AdData ad, String packageName)
	{
		try
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null)
			{
				context.startActivity(intent);
				this.reportAdEvent(context, ad, "" + AdType.BANNER.getValue(), "w");
			}
		} catch (Exception ignore)
		{
		}

	}

	private void reportAdEvent(Context context, AdData ad, String extra, String action)
	{
		new AdReportThread(this, context, ad, action, extra).start();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("android.intent.action.PACKAGE_ADDED"))
		{
			// a new package has been installed
			this.packageName = intent.getDataString();
			// The data is a URI such as package:com.example.app; the text after the first colon is
			// kept, giving com.example.app.
			int index = this.packageName.indexOf(":");
			if (index > 0)
			{
				this.packageName = this.packageName.substring(index + 1);
			}
			AdCache.removeAdsOfPackage(context, "banner", this.packageName);
			this.reportPendingAds(context);
		}
	}
}
