/*
 * Keeps every table in one SQLite table keyed by the pair (tbl, id), so each table name is only a
 * value in the tbl column. Writes go through put, which replaces any row with the same pair, and
 * reads go through query, which turns blobs back into AdInfo. The public methods are static,
 * synchronized on the class and share one helper.
 */
package com.solretix.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The push SDK's store: one table of entries named by a table name and an ad id. "ads" holds the
 * ads of the last list with their state ("0" withdrawn), "pushall" the ids of ads already pushed
 * or expired, "notify" the notification id showing an ad, "AdInfoUnUpload" the ads whose install
 * report is still to be sent (an entry stored without an ad marks the report as sent).
 */
class AdStorage extends SQLiteOpenHelper {
	/**
	 * Shared by all calls; open rebuilds it only when the application context differs.
	 */
	private static AdStorage helper;
	private final Context context;

	private AdStorage(Context context) {
		super(context, "solretix_push.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets replace in put overwrite an entry instead of
		// adding a second one.
		db.execSQL("create table entry (tbl text, id text, ad blob, value text, primary key (tbl, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keying the helper on the application context means activity contexts reuse one helper
	 * instead of opening a new one on each call.
	 */
	private static SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helper.context != app) {
			helper = new AdStorage(app);
		}
		return helper.getWritableDatabase();
	}

	private static void put(Context context, String table, String adId, AdInfo ad, String value) {
		ContentValues values = new ContentValues();
		values.put("tbl", table);
		values.put("id", adId);
		// ad is the serialized AdInfo or SQL NULL; getPendingAds relies on NULL to skip entries
		// that only mark a report as sent.
		values.put("ad", ad == null ? null : toBytes(ad));
		values.put("value", value);
		open(context).replace("entry", null, values);
	}

	private static ArrayList query(Context context, String sql, String[] args) {
		ArrayList result = new ArrayList();
		Cursor cursor = open(context).rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// Column 0 is read as an AdInfo when it holds a blob and as text otherwise, so one
			// method serves both ad and id queries.
			result.add(cursor.getType(0) == Cursor.FIELD_TYPE_BLOB ? fromBytes(cursor.getBlob(0)) : cursor.getString(0));
		}
		cursor.close();
		return result;
	}

	private static byte[] toBytes(AdInfo ad) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(ad);
			objects.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static AdInfo fromBytes(byte[] data) {
		try {
			return (AdInfo) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces the stored list. */
	static synchronized void saveAds(Context context, ArrayList ads) {
		// Deleting first and inserting in list order makes rowid order follow the server's; a
		// duplicate id in the list replaces the earlier row and takes the later place.
		open(context).delete("entry", "tbl = ?", new String[] { "ads" });
		for (Object item : ads) {
			put(context, "ads", ((AdInfo) item).getAdId(), (AdInfo) item, "1");
		}
	}

	/** The stored ads, in the server's order, less those withdrawn or already pushed. */
	static synchronized ArrayList getAds(Context context) {
		// For stored A (state 1), B (state 0) and C (state 1) with C in pushall, the result is
		// just [A].
		return query(context, "select ad from entry where tbl = 'ads' and value <> '0'"
				+ " and id not in (select id from entry where tbl = 'pushall') order by rowid", null);
	}

	/** The ids of the stored ads, comma-separated, for the state update. */
	static synchronized String getUpdateParams(Context context) {
		StringBuffer ids = new StringBuffer();
		// Withdrawn ads are included too, giving "A,B,C" for the list above; no stored ads give an
		// empty string.
		for (Object id : query(context, "select id from entry where tbl = 'ads' order by rowid", null)) {
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		return ids.toString();
	}

	/** Applies the server's "id@state" entries to the stored ads. */
	static synchronized void saveSwitchStatus(Context context, String[] status) {
		for (String item : status) {
			String[] pair = item.split("@");
			// Items without "@" are skipped, and an id with no stored ad changes no row.
			if (pair.length > 1) {
				ContentValues values = new ContentValues();
				values.put("value", pair[1]);
				open(context).update("entry", values, "tbl = 'ads' and id = ?", new String[] { pair[0] });
			}
		}
	}

	static synchronized void storeValue(Context context, String table, String adId) {
		put(context, table, adId, null, "1");
	}

	/** Keeps an ad whose install report failed, with the report's extra. */
	static synchronized void storeAdInfo(Context context, AdInfo ad, String extra) {
		put(context, "AdInfoUnUpload", ad.getAdId(), ad, extra);
	}

	/** The install reports still to be sent, as {AdInfo, extra} pairs. */
	static synchronized ArrayList getPendingAds(Context context) {
		ArrayList pending = new ArrayList();
		Cursor cursor = open(context).rawQuery(
				"select ad, value from entry where tbl = 'AdInfoUnUpload' and ad is not null", null);
		while (cursor.moveToNext()) {
			pending.add(new Object[] { fromBytes(cursor.getBlob(0)), cursor.getString(1) });
		}
		cursor.close();
		return pending;
	}

	/** The id of the notification showing the ad, 0 when none. */
	static synchronized int getNotifyId(Context context, String adId) {
		ArrayList ids = query(context, "select value from entry where tbl = 'notify' and id = ?", new String[] { adId });
		// Values are written by saveNotifyId with String.valueOf, so they parse back.
		return ids.isEmpty() ? 0 : Integer.parseInt((String) ids.get(0));
	}

	static synchronized void saveNotifyId(Context context, String adId, int notifyId) {
		put(context, "notify", adId, null, String.valueOf(notifyId));
	}

	static synchronized void removeNotifyId(Context context, String adId) {
		open(context).delete("entry", "tbl = 'notify' and id = ?", new String[] { adId });
	}
}
