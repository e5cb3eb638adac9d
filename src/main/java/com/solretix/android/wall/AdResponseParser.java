/*
 * Matches the JSON object of fresh random codes against the ads that were sent, using each ad's id
 * as the key.
 */
package com.solretix.android.wall;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of the random code refresh (radom.action): each sent ad's id with its new
 * random code.
 */
class AdResponseParser {

	static ArrayList<AdItem> parse(Context context, String doc, ArrayList<AdItem> sent) {
		ArrayList<AdItem> updated = new ArrayList<AdItem>();
		try {
			JSONObject codes = new JSONObject(doc);
			// Found ads are changed in place and returned. An ad whose id the answer lacks keeps
			// its old code and is left out.
			for (AdItem ad : sent) {
				if (codes.has(ad.getId())) {
					ad.setRandomCode(codes.getString(ad.getId()));
					updated.add(ad);
				}
			}
		} catch (JSONException e) {
			// A document that is not a JSON object yields an empty list and leaves every ad
			// unchanged.
			e.printStackTrace();
		}
		return updated;
	}
}
