/*
 * Turns the server's JSON answers into saved state: parseAds builds the AdInfo list, writes the
 * head's settings to preferences and replaces the stored list, parseSwitchStatus stores the
 * switch, and parseAdInfo wraps a report's code.
 */
package com.solretix.android.push;

import android.content.Context;

import com.solretix.android.push.util.PushHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the push server's answers. The ad list is
 * {"ad":{"head":{"check_time","wait_time","push_times","switch","area"},"body":{"ads":[{...}]}}}:
 * the head sets the push settings (a missing one keeps pushing: check every 60 minutes, first
 * push after 1 minute, 1 push a day, switch on), each ad has the fields a-o read below.
 */
class AdParser {

	static ArrayList parseAds(Context context, String json) {
		try {
			// A missing "ad", "head", "body" or "ads" throws into the catch, so the method returns
			// null and nothing is saved, because all saving comes after the loop.
			JSONObject ad = new JSONObject(json).getJSONObject("ad");
			JSONObject head = ad.getJSONObject("head");
			JSONArray items = ad.getJSONObject("body").getJSONArray("ads");
			ArrayList ads = new ArrayList();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				AdInfo info = new AdInfo();
				// getString makes "a" required: one ad without an id rejects the whole list.
				info.adId = item.getString("a");
				info.title = item.optString("b");
				info.content = item.optString("c");
				info.iconUrl = item.optString("d");
				info.targetUrl = item.optString("e");
				info.clickType = item.optInt("f");
				info.clickUrl = item.optString("g");
				info.category = item.optString("h");
				info.subCategory = item.optString("i");
				info.expireDate = item.optString("j");
				info.tag = item.optString("k");
				info.videoUrl = item.optString("l");
				info.badge = item.optString("m");
				info.thumbnailUrl = item.optString("n");
				info.extra = item.optString("o");
				ads.add(info);
			}
			// check_time goes to the "winadparams" preferences, while the other settings go to
			// "push".
			PushHelper.setIntPref(context, "winadparams", "synchecktime", head.optInt("check_time", 60));
			PushHelper.setIntPref(context, "push", "wait_time", head.optInt("wait_time", 1));
			PushHelper.setIntPref(context, "push", "push_times", head.optInt("push_times", 1));
			// Only an exact "0" turns pushing off; a missing switch or any other value turns it
			// on.
			PushHelper.setBooleanPref(context, "push", "switch", !"0".equals(head.optString("switch")));
			if (head.has("area")) {
				PushHelper.setStringPref(context, "winadparams", "area", head.getString("area"));
			}
			// An empty "ads" array still clears the stored list.
			AdStorage.saveAds(context, ads);
			return ads;
		} catch (JSONException e) {
			Logger.logVerbose("AdPush", "bad ad list: " + e);
			return null;
		}
	}

	/** Saves the switch of a state update {"status":"id@state,...","switch":"1"}; returns its status list. */
	static String parseSwitchStatus(Context context, String json) {
		try {
			JSONObject object = new JSONObject(json);
			PushHelper.setBooleanPref(context, "push", "switch", !"0".equals(object.optString("switch")));
			return object.optString("status");
		} catch (JSONException e) {
			// Bad JSON leaves the stored switch unchanged and gives an empty status list.
			return "";
		}
	}

	/** A report's answer: its code under key, or null when the answer is not JSON. */
	static AdInfo parseAdInfo(String json, String key) {
		if (json == null) {
			return null;
		}
		try {
			AdInfo info = new AdInfo();
			// A JSON answer without key also throws, so it gives null as well.
			info.sourceName = new JSONObject(json).getString(key);
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
