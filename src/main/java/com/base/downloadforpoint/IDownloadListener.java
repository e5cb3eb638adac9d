/*
 * Callback contract reporting a MarketDownloadTask's state changes and loaded-amount updates.
 */
package com.base.downloadforpoint;

public interface IDownloadListener {
	
	public abstract void onStateChange(MarketDownloadTask aTask, int aState);
	
	public abstract void onPercentChange(MarketDownloadTask aTask, int aLoaded);

}
