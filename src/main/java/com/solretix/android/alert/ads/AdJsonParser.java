/*
 * Turns JSON ad responses shaped as {"ad":{"head":{...},"body":{...}}} into AdInfo objects.
 * parseAdResponse removes line breaks, reads the head's "appid" and the body through getHeadValue
 * and getBodyObject, and passes both to parseAdInfo. parseSingleAd and parseAdLinks read top-level
 * keys instead. A parse failure prints a stack trace and returns null, or "" for head values.
 */
package com.solretix.android.alert.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonParser {

    /**
     * An appid of "error", in any case, yields null. Otherwise all 13 body keys are required: a
     * missing one makes getString throw JSONException, and parseAdResponse then returns null.
     */
    private static AdInfo parseAdInfo(String appId, JSONObject body) throws JSONException {
        AdInfo adInfo = new AdInfo();
        if ("error".equalsIgnoreCase(appId)) {
            System.out.println(body.toString());
            adInfo = null;
        } else {
            adInfo.setAppId(appId);

            adInfo.setAppName(body.getString("a"));
            adInfo.setAdTitle(body.getString("b"));
            adInfo.setAppIcon(body.getString("c"));
            adInfo.setDeveloper(body.getString("g"));
            adInfo.setAdImage(body.getString("d"));

            adInfo.setTitleContent(body.getString("e"));
            adInfo.setImageContent(body.getString("f"));
            adInfo.setAdType(body.getString("h"));
            adInfo.setPointParam(body.getString("i"));
            adInfo.setFieldJ(body.getString("j"));
            adInfo.setFieldK(body.getString("k"));
            adInfo.setFieldL(body.getString("l"));

            adInfo.setPackageName(body.getString("m"));
        }
        return adInfo;
    }

    /**
     * Returns "" for empty input or a missing level. An empty appid is not "error", so the body is
     * still parsed.
     */
    protected static String getHeadValue(String jsonStr, String key) {
        String result = "";
        if (jsonStr == null || jsonStr.length() == 0) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr.toString());
            JSONObject jh = jsonObject.getJSONObject("ad");
            result = jh.getJSONObject("head").getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static JSONObject getBodyObject(String jsonStr) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }
        JSONObject jbody = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr.toString());
            JSONObject ja = jsonObject.getJSONObject("ad");
            jbody = ja.getJSONObject("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jbody;
    }

    /**
     * Wraps the string found under the top-level key path in a new AdInfo; a missing key gives
     * null.
     */
    public static AdInfo parseSingleAd(String resultStr, String path) {
        if (resultStr == null || resultStr.length() == 0) {
            return null;
        }
        AdInfo adInfo = new AdInfo();
        try {
            JSONObject jsonObject = new JSONObject(resultStr.toString());
            adInfo.setValue(jsonObject.getString(path));
            return adInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object parseAdResponse(String resultStr) {
        if (resultStr == null || resultStr.length() == 0) {
            return null;
        }
        try {
            // Carriage returns and newlines are removed everywhere, including inside string
            // values.
            String jsonString = resultStr.replaceAll("\n", "");
            jsonString = jsonString.replaceAll("\r", "");
            String appId = getHeadValue(jsonString, "appid");
            JSONObject body = getBodyObject(jsonString);
            return body == null ? null : parseAdInfo(appId, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] parseAdLinks(String resultStr) {
        if (resultStr == null || resultStr.length() == 0) {
            return null;
        }

        // All six keys are required. Index 2 comes from "d" and index 3 from "c", so the array
        // order differs from the key order.
        String[] names = new String[6];
        try {
            JSONObject jsonObject = new JSONObject(resultStr.toString());
            names[0] = jsonObject.getString("a");
            names[1] = jsonObject.getString("b");
            names[2] = jsonObject.getString("d");
            names[3] = jsonObject.getString("c");
            names[4] = jsonObject.getString("e");
            names[5] = jsonObject.getString("f");
            return names;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
