/*
 * Extends AppIconItem with a flat set of listing, comment, download, update, favorite and
 * preference fields, each behind a plain getter and setter. Only setDeveloperInc alters its input,
 * and release clears the string fields. No saveData or loadData is added, so caching through the
 * inherited methods keeps only the AppIconItem fields. Equality still rests on packageName alone,
 * so two items with the same package are equal whatever their other fields hold.
 */
package com.obtatec.aora.weather.integral;

import android.text.TextUtils;

/**
 * An item of this class can also equal a plain AppIconItem with the same packageName, since the
 * inherited equals checks only instanceof AppIconItem.
 */
public class AppInfoItem extends AppIconItem {
	protected int tradeNo;
	protected String appName;
	/**
	 * Star ratings default to 0.0 and their setters store any float without a range check.
	 */
	protected float appStars = 0.0f;
	protected String appPay;
	protected  String appVersion;
	protected  int appSize;
	protected float myCommentStars = 0.0f;
	protected int commentsNumber;
	protected String appPromulgateTime;
	protected String developerInc;
	protected String developerEmail;
	protected String developerUrl;
	protected String downloadNumber;
	/**
	 * Every boolean flag starts false, and release does not reset any of them.
	 */
	protected boolean isPay = false;
	protected boolean isInstall = false;
	protected String myCommentContent;
	protected String last;
	protected boolean updated = false;
	protected boolean downloaded = false;
	protected boolean paused = false;
	protected int appVersionCode;
	/**
	 * Starts as an empty string but becomes null after release, so a missing URL may show up as
	 * either.
	 */
	protected String downloadUrl = "";
	protected String newId;
	protected String newVersionName;
	protected String updateInfo;
	protected boolean isFavorites = false;
	protected String state;
	protected String favoritesTime;
	protected String installApkPath = null;
	protected boolean check;
	protected boolean update_uninstall = false;
	protected String history_count;
	protected String preferencesTime;
	protected boolean preferencesState = false;
	protected String data1;
	protected String data2;
	protected String data3;
	protected String subjectDec;
	protected String softUrl;
	
	/**
	 * Leaves every field at its declared default; no setter has to be called before use.
	 */
	public AppInfoItem() {
	}
	
	@Override
	public void release() {
		// Clears the inherited fields first; as there, numbers and booleans such as tradeNo,
		// appStars, appSize and the flags keep their values.
		super.release();
		appName = null;
		appPay = null;
		appPromulgateTime = null;
		appVersion = null;
		data1 = null;
		data2 = null;
		data3 = null;
		developerEmail = null;
		developerInc = null;
		developerUrl = null;
		downloadNumber = null;
		downloadUrl = null;
		favoritesTime = null;
		history_count = null;
		installApkPath = null;
		last = null;
		myCommentContent = null;
		newId = null;
		newVersionName = null;
		preferencesTime = null;
		softUrl = null;
		state = null;
		subjectDec = null;
		updateInfo = null;		
	}
	
	public int getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(int tradeNo) {
		this.tradeNo = tradeNo;
	}
	public String getAppName() {
		return appName;
	}
	
	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		// Stored as given; nothing here compares it with appVersion or newVersionName.
		this.appVersionCode = appVersionCode;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
	public float getAppStars() {
		return appStars;
	}
	public void setAppStars(float appStars) {
		this.appStars = appStars;
	}
	public String getAppPay() {
		return appPay;
	}
	public void setAppPay(String appPay) {
		this.appPay = appPay;
	}
	public String getAppPromulgateTime() {
		return appPromulgateTime;
	}
	public void setAppPromulgateTime(String appPromulgateTime) {
		this.appPromulgateTime = appPromulgateTime;
	}
	/**
	 * Returns null until setDeveloperInc has run, since the field has no default.
	 */
	public String getDeveloperInc() {
		return developerInc;
	}
	public void setDeveloperInc(String developerInc) {
		// Null or empty input becomes "Unknown", so after this setter the field is never null or
		// empty; release can still set it back to null.
		this.developerInc = TextUtils.isEmpty(developerInc) ? "Unknown" : developerInc;
	}
	public String getDeveloperEmail() {
		return developerEmail;
	}
	public void setDeveloperEmail(String developerEmail) {
		this.developerEmail = developerEmail;
	}
	public String getDeveloperUrl() {
		return developerUrl;
	}
	public void setDeveloperUrl(String developerUrl) {
		this.developerUrl = developerUrl;
	}
	public String getDownloadNumber() {
		return downloadNumber;
	}
	public void setDownloadNumber(String downloadNumber) {
		this.downloadNumber = downloadNumber;
	}
	public boolean isPay() {
		return isPay;
	}
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}
	

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	

	public int getAppSize() {
		return appSize;
	}

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public float getMyCommentStars() {
		return myCommentStars;
	}

	public void setMyCommentStars(float myCommentStars) {
		this.myCommentStars = myCommentStars;
	}



	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public String getMyCommentContent() {
		return myCommentContent;
	}

	public void setMyCommentContent(String myCommentContent) {
		this.myCommentContent = myCommentContent;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		// Independent of the version fields; nothing in this class compares versions.
		this.updated = updated;
	}

	/**
	 * Backed by the downloaded field.
	 */
	public boolean isDownload() {
		return downloaded;
	}

	public void setDownload(boolean download) {
		this.downloaded = download;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setPaused(boolean paused) {
		// Pausing leaves the downloaded flag alone; each flag is set on its own.
		this.paused = paused;
	}

	public boolean isFavorites() {
		return isFavorites;
	}

	public void setFavorites(boolean isFavorites) {
		this.isFavorites = isFavorites;
	}
	
	public int getCommentsNumber() {
		return commentsNumber;
	}

	public void setCommentsNumber(int commentsNumber) {
		// Stored as given, with no check for negative counts.
		this.commentsNumber = commentsNumber;
	}

	public String getHistory_count() {
		return history_count;
	}

	public void setHistory_count(String history_count) {
		// Kept as a string, so nothing is parsed or counted here.
		this.history_count = history_count;
	}

	public String getPreferencesTime() {
		return preferencesTime;
	}

	public void setPreferencesTime(String preferencesTime) {
		this.preferencesTime = preferencesTime;
	}

	public boolean isPreferencesState() {
		return preferencesState;
	}

	public void setPreferencesState(boolean preferencesState) {
		this.preferencesState = preferencesState;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getInstallApkPath() {
		return installApkPath;
	}

	public void setInstallApkPath(String installApkPath) {
		// Null is both the default and the value after release.
		this.installApkPath = installApkPath;
	}

	public String getFavoritesTime() {
		return favoritesTime;
	}

	public void setFavoritesTime(String favoritesTime) {
		this.favoritesTime = favoritesTime;
	}
	
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		// A plain flag with no link to the other state flags; setting it changes nothing else.
		this.check = check;
	}

	public boolean isUpdate_uninstall() {
		return update_uninstall;
	}

	public void setUpdate_uninstall(boolean update_uninstall) {
		this.update_uninstall = update_uninstall;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		// The three data fields are free-form strings with no rules applied here.
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getSubjectDec() {
		return subjectDec;
	}

	public void setSubjectDec(String subjectDec) {
		this.subjectDec = subjectDec;
	}

	public String getSoftUrl() {
		return softUrl;
	}

	public void setSoftUrl(String softUrl) {
		// Stored as given, like every field apart from developerInc.
		this.softUrl = softUrl;
	}

	
}
