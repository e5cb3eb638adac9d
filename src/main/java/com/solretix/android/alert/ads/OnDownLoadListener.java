/*
 * Outcome callbacks for an ad app download; BannerView implements them and forwards successful
 * downloads.
 */
package com.solretix.android.alert.ads;

public interface OnDownLoadListener {
	public void onDownloadFailed(AdInfo ad);
	public void onDownloadFinished(String packageName, AdInfo ad);
}
