package com.solretix.android.push;

import java.io.Serializable;

/**
 * One push ad as the server describes it (see AdParser for the field letters), or a server
 * answer code in sourceName. Several getters keep the names of the other SDKs' ad records for
 * other data: expireDate is the area rule, category and subCategory are the date and time
 * windows, tag lists the excluded networks, videoUrl is the advertised package.
 */
class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	String adId = "";
	String title = "";
	String content = "";
	String iconUrl = "";
	String targetUrl = "";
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
	String sourceName = "";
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
	String getTargetUrl() {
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
	String getCategory() {
		return category;
	}

	/** Time-of-day windows "HH:mm@HH:mm[,...]". */
	String getSubCategory() {
		return subCategory;
	}

	/** Area rule: "areas@1" only there, "areas@-1" not there, "-1@..." everywhere. */
	String getExpireDate() {
		return expireDate;
	}

	/** Network codes where the ad is not pushed. */
	String getTag() {
		return tag;
	}

	/** Package of the advertised app. */
	String getVideoUrl() {
		return videoUrl;
	}

	/** "0" opens web pages in the phone's browser. */
	String getBadge() {
		return badge;
	}

	/** Token sent back with the ad's reports. */
	String getThumbnailUrl() {
		return thumbnailUrl;
	}

	String getExtra() {
		return extra;
	}

	/** The answer code of a report. */
	String getSourceName() {
		return sourceName;
	}

	/** Keeps the id of the notification that shows the ad. */
	void setDisplayTimes(int notifyId) {
		displayTimes = notifyId;
	}
}
