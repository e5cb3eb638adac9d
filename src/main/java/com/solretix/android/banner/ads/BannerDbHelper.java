/*
 * Creates the SQLite tables for banners: banner holds one row per ad id with click effect, style,
 * colour and prompt fields; banner_show records show time, count and random code per ad;
 * AdInfoUnUpload keeps ad records by id with a status that defaults to '1'.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BannerDbHelper extends SQLiteOpenHelper {
	public BannerDbHelper(Context context, String name, 
            SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
}
 
	@Override
	public void onCreate(SQLiteDatabase db) {

		// IF NOT EXISTS lets onUpgrade call this method again after dropping only some of the
		// tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS banner(id text primary key, " +
				"clickeffectTypeId text default '', clickeffectTypePic text default '', " +
				"clickeffectContent text default '', styleTypeId text default '', " +
				"styleTitle text default '', styleText text default '', " +
				"stylePicUrl text default '', randomCode text default '', " +
				"desc text default '',showtime int default '0',packageName text default '',command text default '', " +
				"version text default '', prompt text default '0' ,percent text default '0' ," +
				"nettype text default '' ,color int default '0',alpha int default '0',titlecolor int default '0'," +
				"textcolor int default '0');");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS banner_show(ad_id text default ''," +
				" show_time text default '', show_count int default '0',ad_random text default '');");

		db.execSQL("CREATE TABLE IF NOT EXISTS AdInfoUnUpload(id text primary key, randomCode text default '', " +
				"adType text default '', status text default '1');");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only banner and AdInfoUnUpload are dropped. banner_show keeps its rows and its old
		// columns, because onCreate's IF NOT EXISTS leaves it untouched.
		if(newVersion>oldVersion){
			db.execSQL(" DROP TABLE IF EXISTS banner");
			db.execSQL(" DROP TABLE IF EXISTS AdInfoUnUpload"); 
		}
		onCreate(db);
	}

}
