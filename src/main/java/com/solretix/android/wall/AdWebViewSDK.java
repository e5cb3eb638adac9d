package com.solretix.android.wall;

/**
 * 
 * <p>
 * <b>Description: 广告页面回调</b><br>
 * 1)加载广告完成     onPageLoaded()<br>
 * 2)加载广告失败     onPageError()<br>
 * 3)广告加载时是否需要一个等待广告加载的界面, setLoading()<br>
 * 4)广告重定向      onUrlChanged()<br>
 * </p>
 */

public interface AdWebViewSDK {

	/**
	 * <p>
	 * <b>描述</b>:加载广告完成
	 * </p>
	 * 
	 * @param url
	 */
	void onPageLoaded(String url);

	/**
	 * <p>
	 * <b>描述</b>:要求sdk提供一个等待界面 true:是 ,false:否
	 * </p>
	 * 
	 * 
	 */
	void setLoading(boolean needLoading);

	/**
	 * <p>
	 * <b>描述</b>:加载广告失败
	 * </p>
	 * 
	 * @param url
	 */
	void onPageError(String url);

	/**
	 * <p>
	 * <b>描述</b>:广告重定向
	 * </p>
	 * 
	 * @param url
	 */
	void onUrlChanged(String url);
}
