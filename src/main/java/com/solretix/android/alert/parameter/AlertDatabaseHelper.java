/*
 * Defines the schema of the local ad database, creating three tables if they are absent. When the
 * version rises, the tables are dropped and rebuilt empty; AdInfoDatabase opens this database at
 * version 5.
 */
package com.solretix.android.alert.parameter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地广告信息sqlite
 */
class AlertDatabaseHelper extends SQLiteOpenHelper {

	public AlertDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS adinfo_maps(id text default '', remarks text default '-3');");
		db.execSQL("CREATE TABLE IF NOT EXISTS tabel_package(Inkrement integer  primary key autoincrement,  text default '', packageNames text default '');");
		// The primary key on id allows only one pending row per ad; status falls back to '1'
		// because the inserts shown never set it.
		db.execSQL("CREATE TABLE IF NOT EXISTS AdInfoUnUpload(id text primary key, randomCode text default '', adType text default '', status text default '1');");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all stored rows, and onCreate then recreates the tables empty.
		if (newVersion > oldVersion) {
			db.execSQL(" DROP TABLE IF EXISTS adinfo_maps");
			db.execSQL(" DROP TABLE IF EXISTS tabel_package");
			db.execSQL(" DROP TABLE IF EXISTS AdInfoUnUpload");
		}
		onCreate(db);
	}
}
