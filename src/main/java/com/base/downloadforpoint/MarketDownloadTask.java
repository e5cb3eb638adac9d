/*
 * Plain data object for one app's download: identity (package name, soft id), download URL and
 * save path, state and progress, and the details shown in the list. It is filled from a GoAppItem
 * or from the download button's map, then read and updated by the download code.
 * MarketDownloadThread reads its save path and BUFF_SIZE, and the thread's listener receives this
 * object with each state and percent change. Equality and hashing use only the package name, so a
 * list or set treats all tasks for one package as the same task.
 */
package com.base.downloadforpoint;

import android.graphics.Bitmap;

import com.obtatec.aora.weather.integral.GoApkDataMode;
import com.obtatec.aora.weather.integral.GoAppItem;
import com.obtatec.aora.weather.integral.GoLogUtil;

import java.util.HashMap;

/**
 * 数据结构
 */
public class MarketDownloadTask {

	/**
	 * Download record for one app. iState starts at STATE_WAITTING (3). Valid states are the
	 * STATE_ constants 1 to 8.
	 */
	private int action;
	/**
	 * adPos, subjectId, tagId and action are copied from the GoAppItem and have only getters; the
	 * map and no-argument constructors leave them 0 or null.
	 */
	private int adPos;
	private String subjectId;
	private int tagId;
	/** 当前下载状态 **/
	private int iState = STATE_WAITTING;
	/** 图标的URL **/
	private String icon_url;
	/** 下载资源得URL **/
	private String iDownloadUrl;
	/** 下载资源得到本地路径 **/
	private String iDownloadPath;

	/** 下载目录名, SD卡根目录下 **/
	public static String appProvider = "aoramarket";

	/** 每次读取的大小 **/
	public static int BUFF_SIZE = 8192;
	/** 开始 **/
	public static final int STATE_START = 1;
	/** 暂停 **/
	public static final int STATE_PAUSE = 2;
	/** 等待 **/
	public static final int STATE_WAITTING = 3;
	/** 完成后已安装 **/
	public static final int STATE_COMPLETE_INSTALLED = 4;
	/** 完成后未安装 **/
	public static final int STATE_COMPLETE_NOT_INSTALLED = 5;
	/** 下载完成 **/
	public static final int STATE_DOWNLOAD_COMPELTE = 6;
	/** 已安装 **/
	public static final int STATE_INSTALLED = 7;
	/** 下载错误 **/
	public static final int STATE_ERROR = 8;

	private String name;
	private String packageName;
	private String version;
	private String detail;
	private String author;
	private String pay;
	private int softId;
	private Bitmap icon;
	private int percent = 0; // 进度的百分比
	private boolean isOpen = false; // 是否打开的面板信息
	protected boolean downloading = false; // 正在下载
	private int queueNO;
	private boolean isQueue;
	private int taskType;
	private boolean hasComment;
	/**
	 * Size as given by the item or parsed from the map's appsize; MarketDownloadThread does not
	 * use it for progress, which it takes from the response length.
	 */
	private int appSize = 0;
	
	/**
	 * Points of the app, from the item's getIntegral() or from the map's point entry.
	 */
	private int intergral;// 该软件的积分
	

	/**
	 * Leaves packageName null. equals() dereferences it, so set it before comparing or storing in
	 * collections that call equals.
	 */
	public MarketDownloadTask() {
	};

	/**
	 * A task for the download button's map: downloadurl, appsize, packagename, point and softid.
	 */
	public MarketDownloadTask(HashMap<String, String> map) {
		// Each parseInt throws NumberFormatException when its key is missing or is not a decimal
		// number, so the map must hold appsize, point and softid. Other fields, detail included,
		// stay null, and iState stays STATE_WAITTING.
		iDownloadUrl = map.get("downloadurl");
		appSize = Integer.parseInt(map.get("appsize"));
		packageName = map.get("packagename");
		intergral = Integer.parseInt(map.get("point"));
		softId = Integer.parseInt(map.get("softid"));
	}

	/**
	 * Returns whatever was set last; setDownloadState stores any int without checking it against
	 * the STATE_ constants.
	 */
	public int getDownloadState() {
		return iState;
	}

	public void setDownloadState(int state) {
		this.iState = state;
	}
	
	public String getIconUrl() {
		return icon_url;
	}

	public void setIconUrl(String icon_url) {
		this.icon_url = icon_url;
	}
	
	public int getIntegral() {
		return intergral;
	}

	public void setIntegral(int intergral) {
		this.intergral = intergral;
	}

	/**
	 * MarketDownloadThread opens a File on this path and creates its parent folders, so the path
	 * must be set, and non-null, before the thread runs.
	 */
	public String getSaveFilePath() {
		return iDownloadPath;
	}

	public String getUrl() {
		return iDownloadUrl;
	}

	public void setUrl(String down_url) {
		iDownloadUrl = down_url;
	}

	public void setSaveFilePath(String iDownloadPath) {
		this.iDownloadPath = iDownloadPath;
	}

	// 构造函数
	public MarketDownloadTask(GoAppItem item) {
		iDownloadUrl = item.getDownloadUrl();
		name = item.getAppName();
		appSize = item.getAppSize();
		packageName = item.getPackageName();
		version = item.getAppVersion();
		author = item.getDeveloperInc();
		pay = item.getAppPay();
		icon = item.getIcon();
		icon_url = item.getIcon_url();
		GoLogUtil.v("Market--icon_url" + item.getIcon_url());
		GoLogUtil.v("MarketDownloadTask---" + item.getId());
		// A missing, empty or "-1" id takes the next value of the static NOTIFY_ID counter,
		// incremented before use, e.g. 5 becomes 6. Any other id must parse as an int, or
		// NumberFormatException is thrown.
		if (item.getId() == null || item.getId().equals("")
				|| item.getId().equals("-1")) {
			GoApkDataMode.NOTIFY_ID++;
			this.softId = GoApkDataMode.NOTIFY_ID;
		} else {
			softId = Integer.parseInt(item.getId());
		}
		GoLogUtil.v("item.getId()" + softId);
		
		intergral=item.getIntegral();

		// A null description becomes "", so detail is never null after this constructor.
		detail = item.getAppDescribe() == null ? "" : item.getAppDescribe();
		
		// subjectId is filled from the item's source id.
		subjectId=item.getSourceId();
		tagId=item.getTagId();
		action=item.getAction();
		adPos=item.getAdPos();
	}

	public Bitmap getIcon() {
		return icon;
	}

	public boolean isPannelOpen() {
		return isOpen;
	}

	public void setPannelOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public int getSoftId() {
		return softId;
	}

	public void setSoftId(int softId) {
		this.softId = softId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * The downloading flag is separate from iState, and nothing here keeps the two in step.
	 */
	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public int getQueueNO() {
		return queueNO;
	}

	public int getDownloadPercent() {
		return percent;
	}

	public void setDownloadPercent(int percent) {
		this.percent = percent;
	}

	public void setQueueNO(int queueNO) {
		this.queueNO = queueNO;
	}

	public boolean isQueue() {
		return isQueue;
	}

	public void setQueue(boolean isQueue) {
		this.isQueue = isQueue;
	}

	public boolean isHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public int getAppSize() {
		return appSize;
	}
	
	public int getTagId(){
		return tagId;
    }
    
    public int getAction(){
    	return action;
    }
    
    public String getSubjectId(){
    	return subjectId;
    }
    public int getAdPos(){
    	return adPos;
    }

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	/**
	 * Two tasks are equal when their package names match, even with different versions or ids.
	 * this.packageName must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		// A null or non-task argument gives false; if the other task's packageName is null, the
		// result is also false.
		if (o != null && o instanceof MarketDownloadTask) {
			return this.packageName.equals(((MarketDownloadTask) o).packageName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so tasks for one package land in one HashMap or HashSet slot; like
		// equals, it needs packageName set.
		return packageName.hashCode();
	}
}
