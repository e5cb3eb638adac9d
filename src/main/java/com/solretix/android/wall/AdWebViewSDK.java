package com.solretix.android.wall;

/**
 * 
 * <p>
 * <b>Description: 广告页面回调</b><br>
 * 1)页面开始下载文件     onDownload()<br>
 * 2)广告重定向      onLoadUrl()<br>
 * 3)页面开始加载，显示等待界面     onPageStarted()<br>
 * 4)页面加载完成     onPageFinished()<br>
 * </p>
 */

public interface AdWebViewSDK {

	/**
	 * <p>
	 * <b>描述</b>:页面开始下载文件
	 * </p>
	 * 
	 * @param url
	 */
	void onDownload(String url);

	/**
	 * <p>
	 * <b>描述</b>:广告重定向
	 * </p>
	 * 
	 * @param url
	 */
	void onLoadUrl(String url);

	/**
	 * <p>
	 * <b>描述</b>:页面开始加载，要求sdk提供一个等待界面
	 * </p>
	 * 
	 * @param url
	 */
	void onPageStarted(String url);

	/**
	 * <p>
	 * <b>描述</b>:页面加载完成 true:首次加载 ,false:否
	 * </p>
	 * 
	 * 
	 */
	void onPageFinished(boolean firstLoad);
}
