/*
 * Turns JSON response strings into stored preference values and AdData objects. getHeadField and
 * getBodyObject read the "head" and "body" objects inside "ad". parseAdList uses both: it stores
 * the check and upload intervals, filters the "ads" array by refused packages, order and device
 * model, and builds an AdData for each entry that remains, caching the list unless test mode is
 * on. saveSwitchStatus stores the "switch" flag, while parseAdItem and parsePair read single
 * fields from flat objects; failures print a stack trace and yield "" or null.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.os.Build;

import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdParser {

	/**
	 * 解析启动参数
	 */
	public static String saveSwitchStatus(Context context, String params){
		// Returns "" for empty input or when "status" is missing.
		String status = "";
		if(params != null && params.length() != 0){
			params=params.replaceAll("\n", "").replaceAll("\r", "");
			JSONObject paramsObject;
			try {
				paramsObject = new JSONObject(params);
				status = paramsObject.getString("status");
				// Only "1" stores true; any other value stores false.
				if("1".equals(paramsObject.getString("switch")))
					Utilities.saveBoolean(context, "winadparams", "switch", true);
				else {
					Utilities.saveBoolean(context, "winadparams", "switch", false);
				}
			} catch (JSONException e) {
				// The retry parses the same already-stripped text, so an object such as
				// {"switch":"1"} with no "status" still stores true and returns "".
				params=params.replaceAll("\n", "").replaceAll("\r", "");
				try {
					paramsObject = new JSONObject(params);
					if("1".equals(paramsObject.getString("switch")))
						Utilities.saveBoolean(context, "winadparams", "switch", true);
					else {
						Utilities.saveBoolean(context, "winadparams", "switch", false);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println(params);
			}
		}
		return status;
	}
	
	/**
	 * 解析返回数据的响应头，key为结构中的字段名
	 */
	 protected static String getHeadField(String adsResultString,String key){
		// Each call parses the whole string again and returns "" when the key or either enclosing
		// object is missing.
		String returnString="";
		if(adsResultString != null && adsResultString.length() != 0){
			try {
				JSONObject adsResultObject=new JSONObject(adsResultString.toString());
				JSONObject adObject=adsResultObject.getJSONObject("ad");
				JSONObject headObject=adObject.getJSONObject("head");
				returnString=headObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnString;
	}
	
	
	/**
	 * 用于解析返回数据中的响应体JSONObject
	 */
	 protected static JSONObject getBodyObject(String adsResultString){
		// Returns null when the string is empty or "ad" or "body" is missing.
		JSONObject bodyObject=null;
		if(adsResultString != null && adsResultString.length() != 0){
			try {
				JSONObject adsResultObject=new JSONObject(adsResultString.toString());
				JSONObject adObject=adsResultObject.getJSONObject("ad");
				bodyObject=adObject.getJSONObject("body");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bodyObject;
	}
	 /**
	  * @param key 要读取的字段名
	  */
	 public static AdData parseAdItem(final String adsResultString,String key) {
			// The returned AdData has only its status set, read from the given top-level key; the
			// method returns null on empty input or a missing key.
			if(adsResultString != null && adsResultString.length() != 0){
				AdData ad= new AdData();
				try {
					JSONObject	adsResultObject=new JSONObject(adsResultString.toString());			
					ad.setStatus(adsResultObject.getString(key));	
					return ad;
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			return null;
		}
	 
	/**
	 * 成功则返回List<AdData>，失败则打印错误信息并返回空
	 */
	protected static ArrayList parseAdList(Context context,final String adsResultString) {
		if(adsResultString != null && adsResultString.length() != 0){
			ArrayList adList=new ArrayList();
			AdData ad= new AdData();
			try {
				String multistring=adsResultString.replaceAll("\n", "").replaceAll("\r", "");
				String appId=getHeadField(multistring,"appid");
				// A head appid of "error" returns an empty list, not null, and stores nothing.
				if("error".equalsIgnoreCase(appId)){
					System.out.println(multistring.toString());
					return adList;
				}			
				String checkTime=getHeadField(multistring,"check_time");
				String upTime=getHeadField(multistring,"up_time");
				// A missing or empty interval falls back to "60", since getHeadField returns "".
				Utilities.saveInt(context, "winadparams", "synchecktime",Integer.parseInt(  StringChecker.isEmpty(checkTime)? "60":checkTime));
				Utilities.saveInt(context, "winadparams", "synuptime",Integer.parseInt(  StringChecker.isEmpty(upTime)? "60":upTime));
				JSONObject bodyObject=getBodyObject(multistring);
				if(bodyObject==null)return null;
				//重要滤镜代码 start
				JSONArray adsArray=bodyObject.getJSONArray("ads");
				String model=Build.MODEL.toLowerCase();
				String refusedAdString=Utilities.getRefusedAds(context);
				for (int i = 0; i < adsArray.length(); i++) {
					ad=new AdData();
					ad.setAppId(appId);
					JSONObject adObject=adsArray.getJSONObject(i);
					boolean isNotRefused=true;
					boolean isSet=true;
					// Substring matching: package "com.a" also counts as refused when the refused
					// string contains "com.ab".
					isNotRefused=(refusedAdString.indexOf(adObject.getString("o"))==-1);
					String order=adObject.getString("r");
					String targetModelsString=adObject.getString("t");
					if(model==null)model="";
					// With several comma-separated targets, the ad is dropped if the device model
					// contains any name before "@". A single "name@0" drops it when the model
					// contains the name. "name@1" keeps it only if the name is "0" or contains the
					// model. A target without "@" keeps the ad. For model "pixel 7", "Pixel@0"
					// drops the ad and "Pixel 7 Pro@1" keeps it.
					String[] targetModels=targetModelsString.split(",");
					if(targetModels.length>1){
						for (int j = 0; j < targetModels.length; j++) {
							String targetModel=targetModels[j].split("@")[0].toLowerCase();
							if(model.indexOf(targetModel)!=-1){
								isSet=false;
								break;
							}
						}
					}else {
						String[] model1=targetModelsString.split("@");
						if(model1.length>1)
						if(model1[1].equals("0")){
							if(model.indexOf(model1[0].toLowerCase())!=-1){
								isSet=false;
							}	
						}else if(model1[1].equals("1")){
							if(model1[0].equals("0")){
								isSet=true;
							}
							else {
								if(model1[0].toLowerCase().indexOf(model)!=-1){
									isSet=true;
								}else {
									isSet=false;
								}
							}
						}
					}
					if(StringChecker.isEmpty(order))order="0";
					// An empty r counts as 0 and a negative one drops the ad. A non-numeric value
					// aborts the parse as a missing field does.
					if(!isNotRefused||(Integer.parseInt(order)<0)) {
						continue;
					}
					if(!isSet)continue;
					ad.setAdId(adObject.getString("a"));
					ad.setStyleType(adObject.getString("b"));
					ad.setName(adObject.getString("c"));
					ad.setClickPicUrl(adObject.getString("g"));
					ad.setText(adObject.getString("d"));
					ad.setPicUrl(adObject.getString("e"));
					ad.setClickType(adObject.getString("f"));
					ad.setClickContent(adObject.getString("h"));
					ad.setExtra(adObject.getString("i"));
					ad.setExpireTime(adObject.getString("j"));
					ad.setAdSize(adObject.getString("k"));
					ad.setReportUrl(adObject.getString("l"));
					ad.setMediaType(adObject.getString("m"));
					ad.setPackageName(adObject.getString("o"));
					ad.setPrompt(adObject.getString("p"));
					// v, x and y are hex, so "FF0000" gives 16711680; w is decimal and q is a
					// double. The order r and the raw t string are stored in the click URL and
					// description fields.
					int a=Integer.parseInt(adObject.getString("v"),16);
					ad.setBackgroundColor(a);
					ad.setAlpha(Integer.parseInt(adObject.getString("w")));
					ad.setTitleColor(Integer.parseInt(adObject.getString("x"),16));
					ad.setTextColor(Integer.parseInt(adObject.getString("y"),16));
					ad.setRatio(Double.parseDouble(adObject.getString("q")));
					ad.setTitle(adObject.getString("s"));
					ad.setClickUrl(order);
					ad.setDescription(targetModelsString);
					ad.setContent(adObject.getString("u"));
					adList.add(ad);
				}
				// The list is cached only outside test mode.
				if(!AdRequestBuilder.isTestMode(context))
					AdCache.saveAds(context,adList);
				// Any missing or non-numeric field in any ad aborts the whole parse. The method then
				// returns null and caches nothing.
				return adList;
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}			
		}
		return null;
	}
	
	
    /**
     * 取JSONObject 中的字符串对
     */
    public static String[] parsePair(String originString){
		// Returns the "a" and "b" values, or null when the input is empty or either key is
		// missing.
		if(originString != null && originString.length() != 0){
			String[]pair = new String[2];
			try{
				JSONObject pairObject=new JSONObject(originString.toString());	
				pair[0]=pairObject.getString("a");
				pair[1]=pairObject.getString("b");
				return pair;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
    }
}
