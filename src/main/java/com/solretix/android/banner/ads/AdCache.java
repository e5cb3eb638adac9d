/*
 * Keeps banner ads in a local SQLite database with three tables: cached ads (banner), per-day show
 * counts (banner_show) and unsent install reports (AdInfoUnUpload). Every method opens its own
 * writable connection and closes it before returning, and most are static synchronized, so these
 * calls run one at a time per class. saveAds replaces the ad set and findAd picks the least-shown
 * ad that is not excluded. addRecord counts a show both in banner.showtime and in banner_show, and
 * getRecords then clearRecords hand those counts to a report. Columns are named differently from
 * the AdData getters, so saveAds and findAd must stay in step.
 */
package com.solretix.android.banner.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 广告缓存：the day's ads (table banner), their show records (banner_show) and the install
 * reports still to be sent (AdInfoUnUpload).
 */
class AdCache {

	private static SQLiteDatabase open(Context context) {
		// Opens banner_solretix.db at schema version 1; the caller owns the returned connection
		// and must close it.
		return new BannerDbHelper(context, "banner_solretix.db", null, 1).getWritableDatabase();
	}

	/**
	 * Replaces the cached ads.
	 */
	static synchronized void saveAds(Context context, ArrayList list) {
		SQLiteDatabase db = open(context);
		try {
			// Every earlier ad is deleted first, so the table ends up holding only the given list,
			// and an empty list leaves it empty. Each element is cast to AdData, so any other type
			// throws ClassCastException; the finally block still closes the database.
			db.delete("banner", null, null);
			for (Object item : list) {
				AdData ad = (AdData) item;
				ContentValues values = new ContentValues();
				values.put("id", ad.getAdId());
				values.put("clickeffectTypeId", ad.getClickType());
				values.put("clickeffectTypePic", ad.getClickPicUrl());
				values.put("clickeffectContent", ad.getClickContent());
				values.put("styleTypeId", ad.getStyleType());
				values.put("styleTitle", ad.getName());
				values.put("styleText", ad.getText());
				values.put("stylePicUrl", ad.getPicUrl());
				values.put("randomCode", ad.getExtra());
				values.put("desc", ad.getTitle());
				values.put("packageName", ad.getPackageName());
				values.put("command", ad.getContent());
				values.put("version", ad.getAdSize());
				values.put("prompt", ad.getPrompt());
				// The ratio is stored as the text of a double, which findAd parses back to the
				// same value with Double.parseDouble.
				values.put("percent", String.valueOf(ad.getRatio()));
				values.put("nettype", ad.getExpireTime());
				values.put("color", ad.getBackgroundColor());
				values.put("alpha", ad.getAlpha());
				values.put("titlecolor", ad.getTitleColor());
				values.put("textcolor", ad.getTextColor());
				db.insert("banner", null, values);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * The cached ad shown least often that is not among the excluded ids, or null.
	 */
	static synchronized AdData findAd(Context context, Object[] excludedAdIds) {
		SQLiteDatabase db = open(context);
		// Ordering by showtime and then id puts the least-shown ad first, with ties broken by id,
		// so repeated picks spread shows across the ads.
		Cursor c = db.query("banner", null, null, null, null, null, "showtime, id");
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("id"));
				// Ids are compared with equals, so the array must hold String ids; a null array
				// throws NullPointerException.
				if (Arrays.asList(excludedAdIds).contains(id)) {
					continue;
				}
				AdData ad = new AdData();
				ad.setAdId(id);
				ad.setClickType(c.getString(c.getColumnIndex("clickeffectTypeId")));
				ad.setClickPicUrl(c.getString(c.getColumnIndex("clickeffectTypePic")));
				ad.setClickContent(c.getString(c.getColumnIndex("clickeffectContent")));
				ad.setStyleType(c.getString(c.getColumnIndex("styleTypeId")));
				ad.setName(c.getString(c.getColumnIndex("styleTitle")));
				ad.setText(c.getString(c.getColumnIndex("styleText")));
				ad.setPicUrl(c.getString(c.getColumnIndex("stylePicUrl")));
				ad.setExtra(c.getString(c.getColumnIndex("randomCode")));
				ad.setTitle(c.getString(c.getColumnIndex("desc")));
				ad.setPackageName(c.getString(c.getColumnIndex("packageName")));
				ad.setContent(c.getString(c.getColumnIndex("command")));
				ad.setAdSize(c.getString(c.getColumnIndex("version")));
				ad.setPrompt(c.getString(c.getColumnIndex("prompt")));
				ad.setRatio(Double.parseDouble(c.getString(c.getColumnIndex("percent"))));
				ad.setExpireTime(c.getString(c.getColumnIndex("nettype")));
				ad.setBackgroundColor(c.getInt(c.getColumnIndex("color")));
				ad.setAlpha(c.getInt(c.getColumnIndex("alpha")));
				ad.setTitleColor(c.getInt(c.getColumnIndex("titlecolor")));
				ad.setTextColor(c.getInt(c.getColumnIndex("textcolor")));
				// Returns on the first row that passes the filter; the finally block still closes
				// the cursor and the database.
				return ad;
			}
			return null;
		} finally {
			c.close();
			db.close();
		}
	}

	/**
	 * Drops an ad from the cache.
	 */
	static synchronized void excludeAd(Context context, String table, String adId) {
		SQLiteDatabase db = open(context);
		// The table is a parameter because this serves both the banner table and, through
		// removePendingReport, the pending-report table, and both key rows by id.
		db.delete(table, "id=?", new String[] { adId });
		db.close();
	}

	/**
	 * The ids of the cached ads, "a,b,...".
	 */
	static synchronized String getCachedAdIds(Context context) {
		SQLiteDatabase db = open(context);
		Cursor c = db.query("banner", new String[] { "id" }, null, null, null, null, null);
		StringBuffer ids = new StringBuffer();
		while (c.moveToNext()) {
			// The comma is added only before the second and later ids, so two ads give "a,b" and
			// an empty table gives the empty string.
			ids.append(ids.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		db.close();
		return ids.toString();
	}

	/**
	 * Applies the sync's status list: each entry is the id of an ad that has stopped.
	 */
	static void updateStatus(Context context, String[] stoppedAdIds) {
		for (String adId : stoppedAdIds) {
			// Empty entries are skipped; a null entry throws NullPointerException. Each removal
			// takes the class lock separately through excludeAd.
			if (adId.length() > 0) {
				excludeAd(context, "banner", adId);
			}
		}
	}

	/**
	 * Counts one show of the ad on the given date.
	 */
	static synchronized void addRecord(Context context, String adId, String extra, String date) {
		SQLiteDatabase db = open(context);
		try {
			// The showtime increment feeds findAd's ordering. An unknown id changes no banner row
			// but still gets a banner_show record.
			db.execSQL("UPDATE banner SET showtime = showtime + 1 WHERE id = ?", new Object[] { adId });
			Cursor c = db.query("banner_show", null, "ad_id=? AND show_time=?", new String[] { adId, date }, null,
					null, null);
			// One banner_show row is kept per ad and date: it is looked up, then incremented if it
			// exists or inserted with count 1. For example, three shows of ad A on one date give a
			// single row with show_count 3, and the next date starts a new row. extra is written
			// only when the row is created.
			boolean found = c.moveToFirst();
			c.close();
			if (found) {
				db.execSQL("UPDATE banner_show SET show_count = show_count + 1 WHERE ad_id = ? AND show_time = ?",
						new Object[] { adId, date });
			} else {
				ContentValues values = new ContentValues();
				values.put("ad_id", adId);
				values.put("show_time", date);
				values.put("show_count", 1);
				values.put("ad_random", extra);
				db.insert("banner_show", null, values);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * The show records not yet reported, as (ad id, show count).
	 */
	static synchronized ArrayList<ConfigBean> getRecords(Context context) {
		ArrayList<ConfigBean> records = new ArrayList<ConfigBean>();
		SQLiteDatabase db = open(context);
		Cursor c = db.query("banner_show", null, null, null, null, null, null);
		while (c.moveToNext()) {
			ConfigBean record = new ConfigBean();
			// Each record reuses ConfigBean: url holds the ad id, content holds the show count
			// read as text, and title holds the date.
			record.setUrl(c.getString(c.getColumnIndex("ad_id")));
			record.setContent(c.getString(c.getColumnIndex("show_count")));
			record.setTitle(c.getString(c.getColumnIndex("show_time")));
			records.add(record);
		}
		c.close();
		db.close();
		return records;
	}

	/**
	 * The server took the report: the reported show records are cleared.
	 */
	static synchronized void clearRecords(Context context) {
		SQLiteDatabase db = open(context);
		// Deletes every show row whatever its date.
		db.delete("banner_show", null, null);
		db.close();
	}

	/**
	 * A pending install report has been sent: its row goes.
	 */
	static void removePendingReport(Context context, String table, String adId) {
		// Delegates to excludeAd, which takes the class lock.
		excludeAd(context, table, adId);
	}

	/**
	 * Keeps an install report that could not be sent.
	 */
	static synchronized void savePendingReport(Context context, AdData ad, String extra) {
		SQLiteDatabase db = open(context);
		ContentValues values = new ContentValues();
		values.put("id", ad.getAdId());
		// The extra is stored in the adType column, and loadPendingReports reads it back into
		// reportExtra.
		values.put("adType", extra);
		db.insert("AdInfoUnUpload", null, values);
		db.close();
	}

	/**
	 * The pending install reports, their extra in reportExtra.
	 */
	static synchronized ArrayList loadPendingReports(Context context, String table) {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = open(context);
		// Columns are read by position: 0 is id and 1 is adType.
		Cursor c = db.query(table, new String[] { "id", "adType" }, null, null, null, null, null);
		while (c.moveToNext()) {
			AdData ad = new AdData();
			ad.setAdId(c.getString(0));
			ad.setReportExtra(c.getString(1));
			list.add(ad);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * A package was installed: its cached ads are no longer shown.
	 */
	static synchronized void removeAdsOfPackage(Context context, String table, String packageName) {
		SQLiteDatabase db = open(context);
		// Every row with a matching packageName goes, so several ads for one package are removed
		// at once.
		db.delete(table, "packageName=?", new String[] { packageName });
		db.close();
	}
}
