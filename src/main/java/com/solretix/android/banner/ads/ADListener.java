/*
 * Pair of callbacks an AdView's listener receives when an ad arrives or fails, registered through
 * setListener.
 */
package com.solretix.android.banner.ads;

public interface ADListener
{
	/**
	 * 收到广告
	 * 
	 * @param adview
	 */
	public abstract void onReceiveAd(AdView adview);

	/**
	 * 获取广告失败
	 * 
	 * @param adview
	 */
	public abstract void onFailedToReceiveAd(AdView adview);

}
