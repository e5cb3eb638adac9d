package com.solretix.android.alert.ads;

import java.io.Serializable;

/**
 * 广告信息：广告请求的应答(AdJsonParser)，或者上报应答中的单个结果值。
 * 广告内容各键：a 应用名称，b 标题，c 图标地址，d 图片地址，e 副标题，f 图片说明，g 开发者，
 * h 广告类型(同时是版式，"2"为只有图片)，i 点击类型，j 点击地址(同时是下载地址)，k 备用，
 * l 刷新时间(秒)，m 应用包名。head中的appid是广告编号，也是待上报安装记录的编号。
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String appName;
	private String adTitle;
	private String appIcon;
	private String developer;
	private String adImage;
	private String titleContent;
	private String imageContent;
	private String adType;
	private String pointParam;
	private String fieldJ;
	private String fieldK;
	private String fieldL;
	private String packageName;
	private String value;
	private String randomCode;

	public void setAppId(String appId) {
		this.id = appId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getAdId() {
		return id;
	}

	/** 展示统计中的广告编号 */
	public String getNodeInfo() {
		return id;
	}

	/** 以广告编号命名：system目录中的标记文件、下载任务(ApkDownloadTask.isDownloading) */
	public String getFilePath() {
		return id;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getTitle() {
		return adTitle;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getIconUrl() {
		return appIcon;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public String getImageUrl() {
		return adImage;
	}

	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}

	public String getSubtitle() {
		return titleContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return adType;
	}

	public String getLayoutType() {
		return adType;
	}

	public void setPointParam(String pointParam) {
		this.pointParam = pointParam;
	}

	public String getClickType() {
		return pointParam;
	}

	public void setFieldJ(String fieldJ) {
		this.fieldJ = fieldJ;
	}

	public String getClickUrl() {
		return fieldJ;
	}

	public String getDownloadUrl() {
		return fieldJ;
	}

	public void setFieldK(String fieldK) {
		this.fieldK = fieldK;
	}

	public void setFieldL(String fieldL) {
		this.fieldL = fieldL;
	}

	public String getRefreshTime() {
		return fieldL;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getResultCode() {
		return value;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public String getRandomCode() {
		return randomCode;
	}
}
