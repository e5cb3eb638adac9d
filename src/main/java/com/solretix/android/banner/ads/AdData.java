/*
 * Plain Serializable value holder for one ad as the other classes in this package read it: each
 * field has a getter and setter that store or return it unchanged with no checks, so an unset
 * field stays null, 0 or 0.0. AdRequestThread copies the colour and alpha ints onto a new banner
 * view and uses adId and extra to log displays, while AdSubmitThread reads status to turn
 * AdRequester on or off. The class is package-private, so only code in this package can name it.
 */
package com.solretix.android.banner.ads;

import java.io.Serializable;

class AdData implements Serializable{
	private String picUrl;
	/**
	 * Paired with extra when a display is recorded in AdCache and queued in AdView.pendingAds, and
	 * passed into the stat request that AdSubmitThread builds.
	 */
	private String adId;
	/**
	 * AdSubmitThread sets AdRequester.enabled to true only when this equals "1"; any other value,
	 * including null, sets it to false.
	 */
	private String status;
	private String clickPicUrl;
	/**
	 * AdRequestThread withholds the onReceiveAd callback when this equals "200008"; null or any
	 * other value lets the callback run.
	 */
	private String adSize;
	private String title;
	private String description;
	private String packageName;
	private String reportExtra;
	private double ratio;
	private String name;
	private String mediaType;
	private String styleType;
	private String prompt;
	private String clickUrl;
	private String expireTime;
	/**
	 * Stored with adId in AdCache and pendingAds, and handed to the click report in
	 * ShowSubmitThread.
	 */
	private String extra;
	private String clickType;
	private String clickContent;
	private String text;
	/**
	 * titleColor, textColor, backgroundColor and alpha are applied unchanged by AdRequestThread,
	 * title colour to the banner's name view and text colour to its description view; their
	 * setters are protected, unlike the public setters of the string fields.
	 */
	private int titleColor;
	private int textColor;
	private int backgroundColor;
	private int alpha;
	private String content;
	private String appId;
	private String reportUrl;
	
	public String getPackageName() {
		return packageName;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	protected void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public double getRatio() {
		return ratio;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	protected void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public String getTitle() {
		return title;
	}

	protected void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	protected void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setReportExtra(String reportExtra) {
		this.reportExtra = reportExtra;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrompt() {
		return prompt;
	}
	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getReportExtra() {
		return reportExtra;
	}

	public void setClickPicUrl(String clickPicUrl) {
		this.clickPicUrl = clickPicUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getClickPicUrl() {
		return clickPicUrl;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setStyleType(String styleType) {
		this.styleType = styleType;
	}

	public String getAdId() {
		return adId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStyleType() {
		return styleType;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getText() {
		return text;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setClickContent(String clickContent) {
		this.clickContent = clickContent;
	}

	public String getClickType() {
		return clickType;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getClickContent() {
		return clickContent;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getAdSize() {
		return adSize;
	}

	public String getReportUrl() {
		return reportUrl;
	}
}
