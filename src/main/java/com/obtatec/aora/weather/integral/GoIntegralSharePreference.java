/*
 * Wraps one private SharedPreferences file holding the point total, the tips-bar flag, the two
 * comma-terminated app lists and an icon flag. Each setter commits synchronously and returns
 * whether the write succeeded; each getter reads with a fixed default.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GoIntegralSharePreference {
	Context context;
	private static final String TAG_SAVE_ICON2_SDCARD = "TSIS";
	private static final String FRISTINSTALL = "fristinstall";
	public static final String KEY_SP_NAME = "com.obtatec.aora.market.integral.GoIntegralHeaderView.SPNAME";
	public static final String KEY_NOW_POINT = "com.obtatec.aora.market.integral.GoIntegralHeaderView.nowpoint";
	/**
	 * Holds the "package:appId," records written by GoIntegralReceiver.
	 */
	private static final String INTEGRAL_ALREADY_DOWN = "integral_fail_1024";
	/**
	 * Holds "appId," entries for apps whose points could not be fetched.
	 */
	private static final String INTEGRAL_FAIL = "integral_fail_2048";
	public static final String KEY_INTEGRAL_HELP = "integral_help_willShow";

	public GoIntegralSharePreference(Context context) {
		this.context = context;
	}

	public boolean saveIntegral(int point) {
		SharedPreferences sp = getSharePreference();
		Editor editor = sp.edit();
		editor.putInt(KEY_NOW_POINT, point);
		return editor.commit();
	}

	public int getIntegral() {
		// Zero until a total is saved.
		return getSharePreference().getInt(KEY_NOW_POINT, 0);
	}

	public SharedPreferences getSharePreference() {
		// Every instance opens the same file by name, so values written through one instance are
		// read by all others.
		return context.getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE);
	}
	
	public boolean setIntegralShow(boolean isWillShow){
		Editor editor = getSharePreference().edit();
		editor.putBoolean(KEY_INTEGRAL_HELP, isWillShow);
		return editor.commit();
	}
	
	public boolean getIntegralShow(){
		// Defaults to true, so the tips bar shows until the user closes it.
		boolean isShow = getSharePreference().getBoolean(KEY_INTEGRAL_HELP, true);
		return isShow;
	}
	
	public boolean setIntegralAlReadyDown(String appIdList){
		Editor editor = getSharePreference().edit();
		editor.putString(INTEGRAL_ALREADY_DOWN, appIdList);
		return editor.commit();
	}
	
	public String getIntegralAlReadyDown(){
		// Returns an empty string when nothing is stored, which GoIntegralReceiver parses as an
		// empty list.
		return getSharePreference().getString(INTEGRAL_ALREADY_DOWN, "");
	}
	
	public boolean setIntegralFail(String appIdList){
		Editor editor = getSharePreference().edit();
		editor.putString(INTEGRAL_FAIL, appIdList);
		return editor.commit();
	}
	
	public String getIntegralFail(){
		return getSharePreference().getString(INTEGRAL_FAIL, "");
	}
	
	public boolean isSaveIcon2SD() {
		return getSharePreference().getBoolean(TAG_SAVE_ICON2_SDCARD, true);
	}

	public boolean setSaveIcon2SD(boolean state) {
		SharedPreferences.Editor editor = getSharePreference().edit();
		editor.putBoolean(TAG_SAVE_ICON2_SDCARD, state);
		return editor.commit();
	}
}
