/*
 * Creates the ad wall's SQLite schema on first use and, on a version change, drops every table and
 * creates them again.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ad wall's tables: the listed ads by page (AdInfoMore) and the top banner's ads
 * (AdInfosSlidingPic), the loaded pages with their next-page command (page), and the install
 * reports still to send (AdInfoUnUpload).
 */
class AdDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Both ad tables are built from this one column list, so a listed ad and a banner ad are
	 * stored with the same fields. Every column, page numbers included, is text.
	 */
	private static final String AD_COLUMNS = " (id text, clickeffectTypeId text, clickeffectTypePic text,"
			+ " clickeffectContent text, styleTypeId text, styleTitle text, styleText text, stylePicUrl text,"
			+ " randomCode text, desc text, reserve text, startpage text, pn text)";
	/**
	 * onUpgrade drops every table named here. A table added to onCreate must be listed too,
	 * because its plain create statement would fail on a table that still exists.
	 */
	private static final String[] TABLES = { "AdInfoMore", "AdInfosSlidingPic", "page", "AdInfoUnUpload" };

	AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table AdInfoMore" + AD_COLUMNS);
		db.execSQL("create table AdInfosSlidingPic" + AD_COLUMNS);
		db.execSQL("create table page (command text, startpage text)");
		// id is the primary key, so one ad can have at most one waiting install report.
		db.execSQL("create table AdInfoUnUpload (id text primary key, randomCode text, adType text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all stored ads, pages and unsent reports rather than migrating them.
		for (String table : TABLES) {
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}
}
