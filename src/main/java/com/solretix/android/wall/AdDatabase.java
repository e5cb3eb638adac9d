/*
 * Stores ad records in a local SQLite file through static helpers: each method gets the shared
 * instance, opens a writable database, runs one query, insert, update or delete, and closes the
 * database in a finally block. The ad tables hold the fields of an AdItem under columns such as
 * styleTitle and clickeffectContent. AdInfoUnUpload keeps the id, random code and type of pending
 * ads, and page keeps start pages with a command. Load methods rebuild AdItem lists from rows and
 * skip ads whose package name occurs in the installed package list. Errors are swallowed, so
 * callers get empty lists, null or no change instead of exceptions.
 */
package com.solretix.android.wall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.UrlUtil;

import java.util.ArrayList;

public class AdDatabase {

	/**
	 * Replaced on every getInstance call, so openDatabase always uses the helper built from the
	 * most recent context.
	 */
	public static AdDatabaseHelper dbHelper = null;
	/**
	 * Created lazily once and then returned by every getInstance call.
	 */
	public static AdDatabase instance = null;
	public static Context appContext = null;
	
	/**
	 * Holds the last handle returned by openDatabase; every helper closes it before returning, so
	 * this field may point at a closed database.
	 */
	private SQLiteDatabase database = null;

	private AdDatabase() {
		
	}
	
	/**
	 * Builds a new helper for the file sliding_solretix.db with schema version 7 on every call,
	 * then returns the single instance.
	 */
	static AdDatabase getInstance(Context context) {
		dbHelper = new AdDatabaseHelper(context, "sliding_solretix.db", null, 7);
		if (null == instance) {
			instance = new AdDatabase();
		}
		return instance;
	}

	/**
	 * Reads every AdInfoUnUpload row into an AdItem that holds only id, random code and type;
	 * tableName is not read, and a failure returns the rows read so far.
	 */
	public static ArrayList loadUnuploadedAds(Context context, String tableName){
		ArrayList unUploadAds = new ArrayList();
		unUploadAds.clear();
		
		AdDatabase adDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = adDatabase.openDatabase();
		Cursor cursor = null;
		
		try{
			cursor = db.query("AdInfoUnUpload", null, null, null,
					null, null, null);
			// The count check is needed because the do-while reads a row before it tests
			// moveToNext, so on an empty table getString would throw.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow("id"));
					String randomCode = cursor.getString(cursor
							.getColumnIndexOrThrow("randomCode"));
					String adType = cursor.getString(cursor
							.getColumnIndexOrThrow("adType"));

					AdItem adItem = new AdItem();
					adItem.setId(id);
					adItem.setRandomCode(randomCode);
					adItem.setAdType(adType);
					unUploadAds.add(adItem);

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return unUploadAds;
	}
	
	/**
	 * Inserts one pending-report row; the adType column takes cacheType rather than the item's own
	 * type, and a null item is ignored.
	 */
	public static void saveUnuploadedAd(Context context, AdItem unuploadAd, String cacheType){
		if (unuploadAd == null)
		{
			return ;
		}
		
		AdDatabase adDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = adDatabase.openDatabase();

		try {
			ContentValues values = new ContentValues();

			values.put("id", unuploadAd.getId());
			values.put("randomCode", unuploadAd.getRandomCode());
			values.put("adType", cacheType);

			db.insert("AdInfoUnUpload", null, values);
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Appends a row that pairs a start page with a command; loadPages returns all such pages and
	 * loadCommand returns the command of the first row.
	 */
	public static void savePageCommand(Context context, String pn, String command) {
		
		AdDatabase adDatabase = getInstance(context);
		SQLiteDatabase db = adDatabase.openDatabase();

		try {
			ContentValues values = new ContentValues();

			values.put("command", command);
			values.put("startpage", pn);

			db.insert("page", null, values);
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	

	/**
	 * 按id更新表中的随机码
	 */
	public static void updateRandomCodes(Context context, ArrayList list,
			String cacheType) {
		if (list == null)
			return;
		AdDatabase adDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = adDatabase.openDatabase();
		try {
			ContentValues values = new ContentValues();
			// One ContentValues is reused because only randomCode changes per item; each update
			// hits the rows of table cacheType whose id matches the item's id.
			for (int i = 0; i < list.size(); i++) {
				values.put("randomCode", ((AdItem) list.get(i))
						.getRandomCode());
				db.update(cacheType, values, "id" + "=?",
						new String[] { ((AdItem) list.get(i)).getId() });
			}
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 将广告资源缓存到数据库
	 */
	public static void saveAdInfos(Context context, ArrayList list,
			String cacheType, String pagePn) {
		if (list == null)
			return;

		AdDatabase adDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = adDatabase.openDatabase();

		try {
			// The same ContentValues is overwritten for each item, so every row gets the full set
			// of keys put below.
			ContentValues values = new ContentValues();
			for (int i = 0; i < list.size(); i++) {
				values.put("id", ((AdItem) list.get(i)).getId());
				values.put("clickeffectTypeId",
						((AdItem) list.get(i)).getClickType());
				values.put("clickeffectTypePic",
						((AdItem) list.get(i)).getExtra());
				values.put("clickeffectContent",
						((AdItem) list.get(i)).getDownloadUrl());
				values.put("styleTypeId",
						((AdItem) list.get(i)).getType());
				values.put("styleTitle",
						((AdItem) list.get(i)).getName());
				values.put("styleText",
						((AdItem) list.get(i)).getContent());
				values.put("stylePicUrl",
						((AdItem) list.get(i)).getImageUrl());
				values.put("randomCode",
						((AdItem) list.get(i)).getRandomCode());
				values.put("desc",
						((AdItem) list.get(i)).getDescription());

				// reserve is always stored empty, and every row of the batch gets the same
				// startpage, which loadPages and loadAdInfosByPage read back.
				values.put("reserve", "");
				values.put("startpage", pagePn);
				values.put("pn", ((AdItem) list.get(i)).getPackageName());
				
				// Only AdInfoSliding has these columns: the item's action URL goes into showtime
				// and its button text into showcommand, and loadAdInfos maps them back the same
				// way.
				if (cacheType.equals("AdInfoSliding")) {
					values.put("showtime",
							((AdItem) list.get(i)).getActionUrl());
					values.put("showcommand",
							((AdItem) list.get(i)).getButtonText());
				}

				// insert returns -1 instead of throwing when a row is rejected, so that row is
				// skipped and the loop goes on.
				db.insert(cacheType, null, values);
			}
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns the startpage of every page row in query order, duplicates included; an empty table
	 * or a failure gives an empty list.
	 */
	public static ArrayList loadPages(Context context0) {
		Context context = context0;
		Cursor cursor = null;
		AdDatabase ptpDatabase = getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		ArrayList pages = new ArrayList();
		try {
			cursor = db.query("page", null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					String startPage = cursor.getString(cursor
							.getColumnIndex("startpage"));
					pages.add(startPage);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return pages;
	}
	
	/**
	 * Loads every row of the given table and returns only the ads whose package is empty or not in
	 * the installed package list.
	 */
	public static ArrayList loadAdInfos(Context context0, String cacheType) {
		ArrayList adInfos = new ArrayList();

		Context context = context0;

		// Read once before the query, so every row is checked against the same installed package
		// string.
		String installPackages = DeviceInfo.getInstalledPackageList(context);

		AdDatabase ptpDatabase = getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		Cursor cursor = null;
		try {

			cursor = db.query(cacheType, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow("id"));
					String clickTypeId = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectTypeId"));
					String clickTypePic = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectTypePic"));
					String clickContent = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectContent"));
					String styleId = cursor.getString(cursor
							.getColumnIndexOrThrow("styleTypeId"));
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow("styleTitle"));
					String text = cursor.getString(cursor
							.getColumnIndexOrThrow("styleText"));
					String picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("stylePicUrl"));
					String randomCode = cursor.getString(cursor
							.getColumnIndexOrThrow("randomCode"));
					String desc = cursor.getString(cursor
							.getColumnIndexOrThrow("desc"));
					
					String pn = cursor.getString(cursor
							.getColumnIndexOrThrow("pn"));

					AdItem adInfo = new AdItem();
					
					// Sliding rows carry two extra columns; reading them from another table would
					// make getColumnIndexOrThrow throw and end the loop through the catch.
					if (cacheType.equals("AdInfoSliding")) {
						
						String showTime = cursor.getString(cursor
								.getColumnIndexOrThrow("showtime"));
						String command = cursor.getString(cursor
								.getColumnIndexOrThrow("showcommand"));
						
						adInfo.setActionUrl(showTime);
						adInfo.setButtonText(command);
					}
					
					// Keeps the ad when pn is empty or indexOf finds it nowhere in the installed
					// package string; otherwise the AdItem built above is dropped.
					if(UrlUtil.isEmpty(pn)||installPackages.indexOf(pn)==-1){
						adInfo.setId(id);
						adInfo.setClickType(clickTypeId);
						adInfo.setExtra(clickTypePic);
						adInfo.setDownloadUrl(clickContent);
						adInfo.setType(styleId);
						adInfo.setName(title);
						adInfo.setContent(text);
						adInfo.setImageUrl(picUrl);
						adInfo.setRandomCode(randomCode);
						adInfo.setDescription(desc);
						adInfo.setPackageName(pn);

						adInfos.add(adInfo);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return adInfos;
	}
	
	/**
	 * Filters the same way as loadAdInfos but only over rows whose startpage equals startPage, and
	 * it never reads showtime or showcommand.
	 */
	public static ArrayList loadAdInfosByPage(Context context0, String cacheType, String startPage){
		Context context = context0;
		ArrayList adInfos = new ArrayList();
		String installPackages = DeviceInfo.getInstalledPackageList(context);
		AdDatabase ptpDatabase = getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		Cursor cursor = null;
		try {

			// The start page is bound as a selection argument, so its text is matched literally.
			cursor = db.query(cacheType, null,
					"startpage = ?",
					new String[] { startPage }, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {

					String id = cursor.getString(cursor
							.getColumnIndexOrThrow("id"));
					String clickTypeId = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectTypeId"));
					String clickTypePic = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectTypePic"));
					String clickContent = cursor
							.getString(cursor
									.getColumnIndexOrThrow("clickeffectContent"));
					String styleId = cursor.getString(cursor
							.getColumnIndexOrThrow("styleTypeId"));
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow("styleTitle"));
					String text = cursor.getString(cursor
							.getColumnIndexOrThrow("styleText"));
					String picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("stylePicUrl"));
					String randomCode = cursor.getString(cursor
							.getColumnIndexOrThrow("randomCode"));
					String desc = cursor.getString(cursor
							.getColumnIndexOrThrow("desc"));
					String pn = cursor.getString(cursor
							.getColumnIndexOrThrow("pn"));

					if(UrlUtil.isEmpty(pn)||installPackages.indexOf(pn)==-1){
						AdItem adInfo = new AdItem();
						adInfo.setId(id);
						adInfo.setClickType(clickTypeId);
						adInfo.setExtra(clickTypePic);
						adInfo.setDownloadUrl(clickContent);
						adInfo.setType(styleId);
						adInfo.setName(title);
						adInfo.setContent(text);
						adInfo.setImageUrl(picUrl);
						adInfo.setRandomCode(randomCode);
						adInfo.setDescription(desc);
						adInfo.setPackageName(pn);

						adInfos.add(adInfo);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return adInfos;
	}
	
	/**
	 * Returns the command of the first row the page query yields, or null when the table is empty
	 * or the read fails; no ordering is requested, so the row order is whatever SQLite returns.
	 */
	public static String loadCommand(Context context) {

		AdDatabase ptpDatabase = getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		Cursor cursor = null;
		String command = null;
		try {
			cursor = db.query("page", null, null, null, null,
					null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				command = cursor.getString(cursor
						.getColumnIndex("command"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return command;
	}
	

	/**
	 * Deletes the id from AdInfoMore when a row exists there, otherwise from AdInfosSlidingPic; if
	 * neither table holds it, nothing is deleted.
	 */
	public static void deleteAdInfo(Context context, String id) {

		AdDatabase ptpDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		try {
			String tableName = "AdInfoMore";
			Cursor cur = db.query(tableName, null, "id = ?",
					new String[] { id }, null, null, null);
			// A null or empty result in AdInfoMore moves the lookup to the second table.
			if (cur == null || cur.getCount() == 0) {
				tableName = "AdInfosSlidingPic";
				cur = db.query(tableName, null, "id = ?",
						new String[] { id }, null, null, null);
			}

			if (cur != null && cur.getCount() != 0) {
				db.delete(tableName, "id = ?", new String[] { id });
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Deletes every row whose id matches; unlike deleteAdInfo, it checks no table first.
	 */
	public static void deleteRowById(Context context, String tableName, String id) {

		AdDatabase ptpDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		try {
			db.delete(tableName, "id = ?", new String[] { id });
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * A null where clause makes delete remove all rows of the table.
	 */
	public static void clearTable(Context context, String tableName) {

		AdDatabase ptpDatabase = AdDatabase.getInstance(context);
		SQLiteDatabase db = ptpDatabase.openDatabase();
		try {
			db.delete(tableName, null, null);

		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Opens through the most recent helper; the caller owns the returned handle and must close it.
	 */
	public SQLiteDatabase openDatabase() {
		database = dbHelper.getWritableDatabase();
		return database;
	}
}
