/*
 * Keeps a process-wide singleton whose static lists mirror comma-separated strings in the "cache"
 * SharedPreferences file. getInstance replaces the stored context with the application context on
 * every call. initUpdatingList must run before the updating-list methods, because they use
 * updatingList without a null check. Each add or remove that changes the list rewrites the whole
 * list to preferences through save2Cache.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 保存软件数据的缓存
 */
public class GoMarketCache {
	private static final String CACHE_NAME = "cache";
	private static final String SAVE_FILE = "feature.";
	private static final String KEY_PAUSED = "kpaused";
	private static final String KEY_DOWNLOADING = "kding";
	private static final String KEY_TIME = "time";
	private static final String KEY_SESSION_ID = "SID";
	private static final String KEY_UPDATE = "ku";
	private static final String KEY_UPDATING = "kuing";
	private static final String KEY_FAULT = "kfault";
	private static final String PHPSESSID = "PHPSESSID=";
	private static final String LIST_SEPARATOR = ",";
	private static Vector<String> installedList;
	private static Vector<String> updateList;
	private static ArrayList<GoAppItem> checkedList;
	private static Vector<GoAppItem> updateItems = null;
	private static GoAppItem marketItem = null;
	private static ArrayList<String> searchStrings;
	private static Vector<String> downloadedList;
	private static Hashtable<String, GoAppItem> updateMap_market;
	private static Hashtable<String, GoAppItem> updateMap_other;
	private static Vector<String> updatingList;
	private static Hashtable<String, Integer> commentsNumberMap;
	private static Bitmap defalutSubjectScreen;//默认的截屏
	private static Bitmap defaultIcon;//默认的包的图标
	private static String downloadAppName;//下载对应的名字
	
	private static Context context;
	
	/**
	 * Created eagerly, so every caller shares this instance and its sp field.
	 */
	private static GoMarketCache instance = new GoMarketCache();
	private SharedPreferences sp;
	private static int downloadNum = 0;
	/**
	 * 单例模式
	 */
	public static GoMarketCache getInstance(Context context) {
		// Holding the application context in a static field does not keep any Activity alive.
		GoMarketCache.context = context.getApplicationContext();
		return instance;
	}
	public boolean isUpdateUninstall(String packageName){
		return updatingList.contains(packageName);
	}
	public void putToUpdateUninstallMap(String packageName){
		if (!updatingList.contains(packageName)) {
			updatingList.add(packageName);
			save2Cache(updatingList, KEY_UPDATING);
		}
	}
	public void removeUpdateNotInstallMap(String packageName){
		// Writes to preferences only when the name was actually present.
		if (updatingList.remove(packageName)) {
			save2Cache(updatingList, KEY_UPDATING);
		}
	}
	public void removeUpdatingMap(String packageName){
		if (updatingList.remove(packageName)) {
			save2Cache(updatingList, KEY_UPDATING);
		}
	}
	public void clearUpdateUninstallMap(){
		// Clears the in-memory list only; the stored string is left as it is, so a new process
		// reloads the old entries.
		updatingList.clear();
	}
	public void initUpdatingList(){
		// Loads only once; later calls keep the in-memory list even if the stored string has
		// changed.
		if(updatingList==null){
			String data = getSharedPreferences().getString(KEY_UPDATING, "");
			if(TextUtils.isEmpty(data)){
				updatingList = new Vector<String>();
			}else{
				updatingList = load2List(data.split(GoMarketCache.LIST_SEPARATOR));
			}
		}
	}
	/**
	 * 存放数据
	 */
	private synchronized void save2Cache(List<String> datas, String key) {
		// Synchronized on the singleton so two writers cannot interleave. Entries are joined with
		// commas and the last comma is removed, so [a, b] becomes "a,b" and an empty list becomes
		// "".
		Editor editor = getEditor();
		StringBuilder sBuilder = new StringBuilder();
		for (String data : datas) {
			sBuilder.append(data).append(LIST_SEPARATOR);
		}
		if (datas.size() != 0) {
			sBuilder.deleteCharAt(sBuilder.length() - 1);
		}
		editor.putString(key, sBuilder.toString()).commit();
	}

	private SharedPreferences getSharedPreferences() {
		// Created lazily on first use, then reused.
		if (null == sp) {
			try {
				GoLogUtil.v("context="+context);
				sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
			} catch (Exception e) {
				GoLogUtil.e(e.fillInStackTrace().toString());
			}
		}
		return sp;
	}


	private Editor getEditor() {
		SharedPreferences pref = getSharedPreferences();
		return pref.edit();
	}

	private Vector<String> load2List(String[] source) {
		Vector<String> dest = new Vector<String>();
		for (String str : source) {
			// Duplicates in the stored string are collapsed, keeping the order of first
			// occurrence.
			if (!dest.contains(str)) {
				dest.add(str);
			}
		}
		return dest;
	}
	public String getSession_id() {
		// Always returns an empty string.
		return "";
	}
}
