/*
 * Maps weather keys and condition strings to drawable and color resource ids. A single instance is
 * created lazily and reads a JSON raw resource once. It resolves each key's drawable name to a
 * resource id and stores it in a map, which getIcon consults with bg_sun as the fallback. The
 * three static methods need no instance: each compares the condition string against exact literals
 * in an if-else chain and returns a background drawable, a text color or a weather drawable, with
 * a default for unmatched text.
 */
package com.obtatec.aora.weather;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class IconHelper {
	/**
	 * Holds the one instance that getInstance creates; it stays null until the first call.
	 */
	static IconHelper instance;
	
	final static String TAG = "AoraWeather-IconHelper";
	
	/**
	 * Key-to-drawable-id map, filled only by loadIcons; after a failed load it keeps whatever
	 * entries were put before the exception.
	 */
	Map<String, Integer> icons = new HashMap<String, Integer>();
	
	private IconHelper(){
		loadIcons();
	}
	
	/**
	 * The first call creates the instance, and loadIcons runs at that moment, so that call pays
	 * for reading and parsing the raw resource. Later calls return the same object.
	 */
	public static IconHelper getInstance(){
		if(null == instance){
			instance = new IconHelper();
		}
		
		return instance;
	}
	
	/**
	 * A key absent from the map yields bg_sun. A key that is present but whose drawable name did
	 * not resolve yields 0, because getIdentifier returned 0 and that value was still stored.
	 */
	public int getIcon(String key){
		if(icons.containsKey(key)){
			return icons.get(key);
		}else{
			return R.drawable.bg_sun;
		}
	}
	
	private void loadIcons(){
		byte[] buf = new byte[512];
		
		try{
			InputStream is = WeatherApplication.getContext().getResources().openRawResource(R.raw.weather_icons);
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        
	        // Copies the raw resource in 512-byte chunks until read returns -1, so a file of any
	        // size ends up whole in the byte stream.
	        while(true){
	        	int readBytes = is.read(buf);
	        	
	        	if(readBytes == -1){
	        		break;
	        	}
	        	stream.write(buf, 0, readBytes);
	        }
	        
	        // Decodes with the platform default charset, so any non-ASCII text in the resource
	        // depends on that setting.
	        String content = new String(stream.toByteArray());
	        
	        JSONObject json = new JSONObject(content);
	        
            @SuppressWarnings("unchecked")
			Iterator<String> iter = json.keys();
            // Each JSON value is read as a drawable name and resolved by getIdentifier within the
            // app package; the resulting id is stored under the same key.
            while(iter.hasNext()){
            	String key = iter.next();
            	icons.put(key, WeatherApplication.getContext().getResources().getIdentifier(json.getString(key), "drawable", "com.obtatec.aora.weather"));
            }
		}catch(Exception e){
			// Any failure, from opening the resource to parsing the JSON, is only logged at debug
			// level. The instance is still created, and getIcon falls back to bg_sun for keys that
			// were not loaded.
			Log.d(IconHelper.TAG, "error", e);
		}
		
	}
	
	
	/**
	 * Matching is exact and case-sensitive, and a null weatherOfDay throws NullPointerException at
	 * the first equals. Unlisted conditions keep the zz_sun_bg default, so "晴" and unknown text
	 * get the same background. "雾", the two sandstorm strings and "雷阵雨并伴有冰雹" each get their own
	 * background here, unlike in get_weather.
	 */
	public static int getWeatherBGDrawable(Context context, String weatherOfDay) {
		
    	int bg_cls = R.drawable.zz_sun_bg;
    	
		if (weatherOfDay.equals("晴")) {  
			bg_cls = R.drawable.zz_sun_bg;
		} else if (weatherOfDay.equals("多云")) {
			bg_cls = R.drawable.zz_cloudy_bg;
		} else if (weatherOfDay.equals("阴") || weatherOfDay.equals("扬沙")|| weatherOfDay.equals("浮尘")) {
			bg_cls = R.drawable.zz_cloudysk_bg;
		} else if (weatherOfDay.equals("小雨") ||weatherOfDay.equals("中雨") || weatherOfDay.equals("大雨")  
				|| weatherOfDay.equals("小雨-中雨") || weatherOfDay.equals("中雨-大雨") || weatherOfDay.equals("大雨-暴雨")
				|| weatherOfDay.equals("阵雨") || weatherOfDay.equals("暴雨") || weatherOfDay.equals("大暴雨")|| weatherOfDay.equals("特大暴雨") 
				|| weatherOfDay.equals("大雨-暴雨") || weatherOfDay.equals("暴雨-大暴雨") || weatherOfDay.equals("大暴雨-特大暴雨") || weatherOfDay.equals("雷阵雨")|| weatherOfDay.equals("冻雨")){
			bg_cls = R.drawable.zz_hardrain_bg;
		} else if(weatherOfDay.equals("阵雪") || weatherOfDay.equals("小雪") || weatherOfDay.equals("中雪") 
				|| weatherOfDay.equals("大雪") || weatherOfDay.equals("中雪-大雪")
				|| weatherOfDay.equals("小雪-中雪") || weatherOfDay.equals("暴雪")
				|| weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("暴雪")
				|| weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("雨夹雪")){
			bg_cls = R.drawable.zz_snowshow_bg;
		} else if (weatherOfDay.equals("沙尘暴")|| weatherOfDay.equals("强沙尘暴")){
			bg_cls = R.drawable.zz_shachenbao_bg;
		} else if(weatherOfDay.equals("雾")){
			bg_cls = R.drawable.zz_wu_bg;
		}else if(weatherOfDay.equals("雷阵雨并伴有冰雹")){
			bg_cls = R.drawable.zz_bingbao_bg;
		}
		
		return bg_cls;
	}
	
    /**
     * Only the snow group and "雾" give black. Every other listed condition, and the final else,
     * give white, so color is always set from a resource and the initial 0 is never returned. For
     * example, "小雪" yields R.color.black and "暴雨" yields R.color.white.
     */
    public static int getWeatherTextColor(Context context,String weatherOfDay){
        
        int color = 0;
        
        if (weatherOfDay.equals("晴")) {  
            color = context.getResources().getColor(R.color.white);
        } else if (weatherOfDay.equals("多云")) {
            color = context.getResources().getColor(R.color.white);
        } else if (weatherOfDay.equals("阴") || weatherOfDay.equals("扬沙")|| weatherOfDay.equals("浮尘")) {
            color = context.getResources().getColor(R.color.white);
        } else if (weatherOfDay.equals("小雨") ||weatherOfDay.equals("中雨") || weatherOfDay.equals("大雨")  
                || weatherOfDay.equals("小雨-中雨") || weatherOfDay.equals("中雨-大雨") || weatherOfDay.equals("大雨-暴雨")
                || weatherOfDay.equals("阵雨") || weatherOfDay.equals("暴雨") || weatherOfDay.equals("大暴雨")|| weatherOfDay.equals("特大暴雨") 
                || weatherOfDay.equals("大雨-暴雨") || weatherOfDay.equals("暴雨-大暴雨") || weatherOfDay.equals("大暴雨-特大暴雨") || weatherOfDay.equals("雷阵雨") || weatherOfDay.equals("冻雨")){
            color = context.getResources().getColor(R.color.white);
        } else if (weatherOfDay.equals("阵雪") || weatherOfDay.equals("小雪") || weatherOfDay.equals("中雪") 
                || weatherOfDay.equals("大雪") || weatherOfDay.equals("中雪-大雪")
                || weatherOfDay.equals("小雪-中雪") || weatherOfDay.equals("暴雪")
                || weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("暴雪")
                || weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("雨夹雪")){
            color = context.getResources().getColor(R.color.black);
        } else if (weatherOfDay.equals("沙尘暴")|| weatherOfDay.equals("强沙尘暴")){
            color = context.getResources().getColor(R.color.white);
        } else if(weatherOfDay.equals("雾")){
            color = context.getResources().getColor(R.color.black);
        } else if(weatherOfDay.equals("雷阵雨并伴有冰雹")){
            color = context.getResources().getColor(R.color.white);
        } else {
        	color = context.getResources().getColor(R.color.white);
        }
        
		return color;
    }
    
	
	/**
	 * Groups more coarsely than getWeatherBGDrawable: "雾" and the sand and dust strings share the
	 * cloudy-sky id, and "雷阵雨并伴有冰雹" joins the rain id. Anything unmatched stays bg_sun.
	 */
	public static int get_weather(Context context,String weatherOfDay) {
		
    	int resource_id = R.drawable.bg_sun;
    	
		if (weatherOfDay.equals("晴")) {  
			resource_id = R.drawable.bg_sun;
		} else if (weatherOfDay.equals("多云")) {
			resource_id = R.drawable.bg_cloudy;
		} else if (weatherOfDay.equals("阴") || weatherOfDay.equals("雾") ||weatherOfDay.equals("扬沙")
				|| weatherOfDay.equals("浮尘") || weatherOfDay.equals("沙尘暴") || weatherOfDay.equals("强沙尘暴")) {
			resource_id = R.drawable.bg_cloudysky;
		} else if (weatherOfDay.equals("小雨") ||weatherOfDay.equals("中雨") || weatherOfDay.equals("大雨")  
				|| weatherOfDay.equals("小雨-中雨") || weatherOfDay.equals("中雨-大雨") || weatherOfDay.equals("大雨-暴雨")
				|| weatherOfDay.equals("阵雨") || weatherOfDay.equals("暴雨") || weatherOfDay.equals("大暴雨")|| weatherOfDay.equals("特大暴雨") 
				|| weatherOfDay.equals("大雨-暴雨") || weatherOfDay.equals("暴雨-大暴雨") || weatherOfDay.equals("大暴雨-特大暴雨") || weatherOfDay.equals("雷阵雨")|| weatherOfDay.equals("冻雨")
				|| weatherOfDay.equals("雷阵雨并伴有冰雹")){
			resource_id = R.drawable.bg_hardrain;
		} else if(weatherOfDay.equals("阵雪") || weatherOfDay.equals("小雪") || weatherOfDay.equals("中雪") 
				|| weatherOfDay.equals("大雪") || weatherOfDay.equals("中雪-大雪")
				|| weatherOfDay.equals("小雪-中雪") || weatherOfDay.equals("暴雪")
				|| weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("暴雪")
				|| weatherOfDay.equals("大雪-暴雪") || weatherOfDay.equals("雨夹雪")){
			resource_id = R.drawable.bg_snowshower;
		} 
		
		return resource_id;
	}

}
