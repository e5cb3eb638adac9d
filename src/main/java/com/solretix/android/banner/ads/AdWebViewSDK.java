/*
 * Setter contract for an app key, a channel id, a publisher id and a test-mode flag.
 */
package com.solretix.android.banner.ads;

public interface AdWebViewSDK
{
	/**
	 * 设置应用的渠道
	 */
	public void setAppKey(String appKey);

	/**
	 * 设置渠道id
	 */
	public void setChannelId(String channelId);

	/**
	 * 设置用户id
	 */
	public void setPublishId(String publishId);

	/**
	 * 设置sdk测试模式
	 */
	public void setTestMode(boolean testMode);
}
