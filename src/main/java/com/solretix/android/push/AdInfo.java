/*
 * Holds one ad's fields as plain strings and an int, filled by AdParser and read through the
 * getters, and written whole by AdStorage as a serialized blob.
 */
package com.solretix.android.push;

import java.io.Serializable;

/**
 * One push ad as the server describes it (see AdParser for the field letters), or a server
 * answer code in sourceName. Several fields keep the names of the other SDKs' ad records, under
 * which stored ads are read back, for other data: expireDate is the area rule, category and
 * subCategory are the date and time windows, tag lists the excluded networks, videoUrl is the
 * advertised package, targetUrl the style, badge the open mode, thumbnailUrl the token and
 * displayTimes the notification id. The getters are named by what they return.
 */
class AdInfo implements Serializable {
	/**
	 * Stored ads are read back from Java-serialized blobs, so this id and the field names and
	 * types must stay as they are for old rows to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set from the required field "a"; it is also the ad's key in every AdStorage table.
	 */
	String adId = "";
	String title = "";
	String content = "";
	String iconUrl = "";
	String targetUrl = "";
	/**
	 * 0 when "f" is missing or not a number, which is outside the 1 to 7 listed at getClickType.
	 */
	int clickType;
	String clickUrl = "";
	String category = "";
	String subCategory = "";
	String expireDate = "";
	String tag = "";
	String videoUrl = "";
	String badge = "";
	String thumbnailUrl = "";
	String extra = "";
	/**
	 * Filled by parseAdInfo with a report's answer code; empty for ads parsed from the list.
	 */
	String sourceName = "";
	/**
	 * 0 until setNotifyId stores the id of the notification showing the ad.
	 */
	int displayTimes;

	String getAdId() {
		return adId;
	}

	/** Notification title. */
	String getTitle() {
		return title;
	}

	/** Notification and page text. */
	String getContent() {
		return content;
	}

	/** Image of the notification and the page. */
	String getIconUrl() {
		return iconUrl;
	}

	/** Notification style: "2" shows the image alone. */
	String getStyle() {
		return targetUrl;
	}

	/** What the page's button does: 1 web page, 2 image, 3 browser, 4 app, 5 download, 6 market, 7 video. */
	int getClickType() {
		return clickType;
	}

	/** The address or target of that action. */
	String getClickUrl() {
		return clickUrl;
	}

	/** Date windows "yyyy-MM-dd@yyyy-MM-dd[,...]". */
	String getDateRanges() {
		return category;
	}

	/** Time-of-day windows "HH:mm@HH:mm[,...]". */
	String getTimeRanges() {
		return subCategory;
	}

	/** Area rule: "areas@1" only there, "areas@-1" not there, "-1@..." everywhere. */
	String getAreaRule() {
		return expireDate;
	}

	/** Network codes where the ad is not pushed. */
	String getNetType() {
		return tag;
	}

	/** Package of the advertised app. */
	String getPackageName() {
		return videoUrl;
	}

	/** "0" opens web pages in the phone's browser. */
	String getOpenMode() {
		return badge;
	}

	/** Token sent back with the ad's reports. */
	String getToken() {
		return thumbnailUrl;
	}

	String getExtra() {
		return extra;
	}

	/** The answer code of a report. */
	String getResultCode() {
		return sourceName;
	}

	/** Keeps the id of the notification that shows the ad. */
	void setNotifyId(int notifyId) {
		displayTimes = notifyId;
	}
}
