/*
 * Every lookup parses the document again, so reading several fields parses it several times.
 * getValue underlies getNode and parseUpdateInfo, and parseAdList maps each array element onto an
 * AdItem.
 */
package com.solretix.android.wall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's decrypted answers: JSON documents with their fields at the top level.
 */
class ResponseParser {

	/**
	 * One field of an answer.
	 */
	static class Node {
		/**
		 * getNode builds a Node only around a found value, never around null.
		 */
		private final String text;

		Node(String text) {
			this.text = text;
		}

		String getText() {
			return text;
		}
	}

	/**
	 * The field, or null when the document lacks it or is no JSON.
	 */
	static String getValue(String doc, String key) {
		try {
			// optString with a null fallback gives null for a missing key and the text form of any
			// other value. For example, 5 becomes the string 5.
			return new JSONObject(doc).optString(key, null);
		} catch (JSONException e) {
			return null;
		}
	}

	static Node getNode(String doc, String key) {
		String value = getValue(doc, key);
		return value == null ? null : new Node(value);
	}

	/**
	 * The ads of the list under key, each with the fields that the ad tables keep.
	 */
	static ArrayList parseAdList(String doc, String key) {
		// Raw list of AdItem objects that callers cast. Parse errors leave it empty or holding the
		// ads read so far.
		ArrayList ads = new ArrayList();
		try {
			// A missing key or a value that is not an array throws here, giving an empty result.
			JSONArray list = new JSONObject(doc).getJSONArray(key);
			for (int i = 0; i < list.length(); i++) {
				// An element that is not an object throws, and the ads read before it are
				// returned.
				JSONObject ad = list.getJSONObject(i);
				AdItem item = new AdItem();
				// optString returns an empty string for an absent field, so no setter here
				// receives null.
				item.setId(ad.optString("id"));
				item.setClickType(ad.optString("clickeffectTypeId"));
				// The JSON names differ from the AdItem ones: clickeffectTypePic goes to extra and
				// clickeffectContent to downloadUrl.
				item.setExtra(ad.optString("clickeffectTypePic"));
				item.setDownloadUrl(ad.optString("clickeffectContent"));
				item.setType(ad.optString("styleTypeId"));
				item.setName(ad.optString("styleTitle"));
				item.setContent(ad.optString("styleText"));
				item.setImageUrl(ad.optString("stylePicUrl"));
				item.setRandomCode(ad.optString("randomCode"));
				item.setDescription(ad.optString("desc"));
				item.setPackageName(ad.optString("pn"));
				item.setShowType(ad.optString("showType"));
				ads.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ads;
	}

	/**
	 * {new version name, APK address}, or null when the answer holds none.
	 */
	static String[] parseUpdateInfo(String doc) {
		// Both a and b must be present, or the result is null. For example, with a = 2.0 the first
		// element is 2.0 and the second is b's value.
		String version = getValue(doc, "a");
		String url = getValue(doc, "b");
		return version == null || url == null ? null : new String[] { version, url };
	}
}
