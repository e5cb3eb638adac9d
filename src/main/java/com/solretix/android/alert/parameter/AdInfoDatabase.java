/*
 * Keeps ads whose install report could not be sent in the AdInfoUnUpload table of a local SQLite
 * file, so they can be read back and removed later. Every static helper goes through getInstance,
 * which lazily builds the shared helper and singleton. Each helper then asks getDatabase for a
 * writable handle and closes that handle in its finally block, so every call opens and closes its
 * own connection.
 */
package com.solretix.android.alert.parameter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solretix.android.alert.ads.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告信息数据库操作
 */
public class AdInfoDatabase {
	private static AdInfoDatabase instance = null;

	private static AlertDatabaseHelper dbHelper = null;

	static List cachedAds = new ArrayList();

	private SQLiteDatabase database = null;

	private AdInfoDatabase() {
	}

	/**
	 * 获取DB操作类
	 */
	static AdInfoDatabase getInstance(Context context) {
		// The helper is built once, with the first context passed in; later contexts only reach
		// the already-built helper.
		if (dbHelper == null) {
			dbHelper = new AlertDatabaseHelper(context, "alert_solretix.db",
					null, 5);
		}
		if (instance == null) {
			instance = new AdInfoDatabase();
		}
		return instance;
	}

	/**
	 * Always reads AdInfoUnUpload whatever tableName holds and builds one AdInfo per row from id,
	 * randomCode and adType. On any exception it returns the rows gathered so far; the finally
	 * block still closes the cursor and database.
	 */
	public static ArrayList loadUnuploadedAds(Context context, String tableName) {
		Cursor c = null;
		ArrayList retList = new ArrayList();
		retList.clear();
		SQLiteDatabase db = AdInfoDatabase.getInstance(context).getDatabase();
		try {
			c = db.query("AdInfoUnUpload", null, null, null,
					null, null, null);
			// The count check guards the do-while, which would otherwise read a row from an empty
			// cursor.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				do {
					String id = c.getString(c.getColumnIndexOrThrow("id"));
					String randomCode = c.getString(c
							.getColumnIndexOrThrow("randomCode"));
					String adType = c
							.getString(c.getColumnIndexOrThrow("adType"));
					AdInfo info = new AdInfo();
					info.setId(id);
					info.setRandomCode(randomCode);
					info.setAdType(adType);
					retList.add(info);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			return retList;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return retList;
	}

	/**
	 * A null adInfo does nothing. An insert the table rejects, such as a repeated id under the
	 * primary key, leaves the table unchanged and reports nothing to the caller.
	 */
	public static void saveUnuploadedAd(Context context, AdInfo adInfo,
			String adType) {
		if (adInfo != null) {

			SQLiteDatabase db = AdInfoDatabase.getInstance(context)
					.getDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", adInfo.getId());
				cv.put("randomCode", adInfo.getRandomCode());
				cv.put("adType", adType);
				db.insert("AdInfoUnUpload", null, cv);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Removes every row of tableName with a matching id; the id is bound as an argument rather
	 * than spliced into the SQL.
	 */
	public static void deleteRecord(Context context, String tableName, String id) {
		SQLiteDatabase db = AdInfoDatabase.getInstance(context).getDatabase();
		String whereClause = "id = ?";
		String[] whereArgs = { id };
		try {
			db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Each call fetches a writable database from the helper and stores it in the field; callers
	 * close it when done.
	 */
	SQLiteDatabase getDatabase() {
		this.database = dbHelper.getWritableDatabase();
		return this.database;
	}
}
