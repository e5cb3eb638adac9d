package com.solretix.android.banner.ads;

import java.io.Serializable;

/**
 * Serializable holder for one parsed ad. No setter checks its value, so nulls and zeros are stored
 * as given.
 */
class AdData implements Serializable{
	private String trackingId;// 跟踪id
	private String adId;
	private String status;
	private String category;
	private String adSize;
	private String title;
	private String description;
	private String imageUrl;
	private String videoUrl;
	private double ratio;
	private String adType;
	private String mediaType;
	private String url;
	private String pageUrl;
	private String clickUrl;
	/**
	 * Kept as the raw string; nothing here parses or compares it.
	 */
	private String expireTime;
	private String extra;
	private String showUrl;
	private String closeUrl;
	private String trackUrl;
	/**
	 * AdRequestThread reads width, height and refreshInterval as the banner's name colour,
	 * description colour and alpha, not as sizes.
	 */
	private int width;
	private int height;
	/**
	 * Read back by AdRequestThread and applied directly to the banner with setBackgroundColor.
	 */
	private int backgroundColor;
	private int refreshInterval;
	private String content;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String appId;
	private String reportUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	protected void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getRatio() {
		return ratio;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	protected void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public String getTitle() {
		return title;
	}

	protected void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	protected void setHeight(int height) {
		this.height = height;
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

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getHeight() {
		return height;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPageUrl() {
		return pageUrl;
	}
	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getStatus() {
		return status;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getCategory() {
		return category;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAdType() {
		return adType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Getter for adId; callers pass its result as the ad id in stat requests, cache records and
	 * pendingAds.
	 */
	public String getAdId() {
		return adId;
	}

	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setCloseUrl(String closeUrl) {
		this.closeUrl = closeUrl;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCloseUrl() {
		return closeUrl;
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
