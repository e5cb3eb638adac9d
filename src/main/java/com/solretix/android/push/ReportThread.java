/*
 * Thread that sends one ad report through PushNotifier.reportAd, reading the token, ad id, package
 * and app name from the activity when it runs; any exception is printed and dropped.
 */
package com.solretix.android.push;

class ReportThread extends Thread{
	final PushContentActivity activity;
	int reportCode;
	int reportValue;
	public ReportThread(PushContentActivity activity, int code, int value){
		super();
		this.activity = activity;
		this.reportCode = code;
		this.reportValue = value;
		
	}
	@Override
	public void run() {
		try {
			PushNotifier.reportAd(
					PushContentActivity.appContext,
					activity.adContent.getToken(),
					activity.adContent.getAdId(),
					reportCode,
					activity.packageName,
					reportValue,
					activity.appName
				);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
