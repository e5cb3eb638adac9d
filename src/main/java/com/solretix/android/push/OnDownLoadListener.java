package com.solretix.android.push;

interface OnDownLoadListener {

	void onDownloadCompleted(String packageName, AdInfo ad);

	void onDownloadFailed(AdInfo ad);
}
