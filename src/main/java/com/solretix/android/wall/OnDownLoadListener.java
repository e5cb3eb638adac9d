/*
 * Receives DownloadTask results; MoreAdActivity implements it to react once downloads finish.
 */
package com.solretix.android.wall;

public interface OnDownLoadListener {
	void onDownloadCancelled();
 
	void onDownloadFinished(String filePath, AdItem adItem);
}
