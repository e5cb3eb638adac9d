/*
 * Download result callbacks; AdView registers itself on each AppDownloadTask to receive them.
 */
package com.solretix.android.banner.ads;

public interface OnDownLoadListener {
	public void onDownloadSucceeded(String packageName, AdData ad);

	void onDownloadFailed();
}
