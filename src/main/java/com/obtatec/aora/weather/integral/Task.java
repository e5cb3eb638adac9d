/*
 * Loads one bitmap (an app icon, a screenshot or a keyed image) for a list item and signals a
 * Handler when it is ready. run waits while GoApkDataMode.isBusy is set, then looks the image up
 * in the shared MarketIconMap by a key. On a miss it downloads the URL through executeHttp, which
 * saves the body to a file and decodes it. A found or decoded bitmap is stored on the AppIconItem
 * and the handler is sent the caller's what code. Tasks compare equal by package name, which
 * ThreadPool.addTask uses to skip a task already queued.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class Task implements Runnable{
	private Context context = null;
	private GoIntegralSharePreference pref = null;
	private AppIconItem item = null;
	private Bitmap bitmap = null;
	private BitmapFactory.Options option = null;
	private String icon_url = "";
	private Handler handler = null;
	private int what;
	private boolean iconType = true;
	private MarketIconMap miMap = null;
	private boolean isTopics = false;
	private String cookie = "";
	private String packageName;
	private String key;
	private boolean isCertify = false;
	private static long refreshTime = 0;
	private int httpCode ;
	private boolean  isFromFavorites = false;
	
	/**
	 * Topic tasks always fetch the icon URL but leave iconType false, so run builds a screenshot
	 * key and skips the cache lookup; isTopics then routes the result to setIcon.
	 */
	public Task(Context context, GoIntegralSharePreference pref, AppIconItem item, String cookie, Handler handler, int what){
		this.context = context;
		this.item = item;
		packageName = item.getPackageName();
		this.icon_url = item.getIcon_url();	
		this.cookie = cookie;
		this.handler = handler;
		this.what = what;
		this.iconType = false;
		this.isTopics = true;
		this.pref = pref;
		miMap = MarketIconMap.getInstance(this.context);
	}
	
	//为收藏而用的构造函数
	public Task(Context context,boolean isFromFavorites, GoIntegralSharePreference pref, AppIconItem item, String cookie, Handler handler, int what){
		// Favorites tasks fetch the icon URL with iconType true, so they use the icon cache key
		// and the icon file path.
		this.context = context;
		this.item = item;
		packageName = item.getPackageName();
		this.icon_url = item.getIcon_url();	
		this.cookie = cookie;
		this.handler = handler;
		this.what = what;
		this.iconType = true;
		this.pref = pref;
		this.isFromFavorites = isFromFavorites;
		miMap = MarketIconMap.getInstance(this.context);
	}
	
	/**
	 * iconType picks the icon URL (true) or the screenshot URL (false); the preferences object is
	 * created here rather than passed in.
	 */
	public Task(Context context, AppIconItem item, String cookie, Handler handler, int what, boolean iconType){
		this.context = context;
		this.item = item;
		packageName = item.getPackageName();
		if(iconType){
			this.icon_url = item.getIcon_url();			
		}else{
			this.icon_url = item.getScreenshot_url();
		}	
		this.cookie = cookie;
		this.handler = handler;
		this.what = what;
		this.iconType = iconType;
		pref = new GoIntegralSharePreference(this.context);
		miMap = MarketIconMap.getInstance(this.context);
		Log.e("Icon Task", "item.url=" + item.getIcon_url() + ", item=" + item.toString());
	}
	
	/**
	 * Keyed mode has no item and no package name, so the download is only saved under key and
	 * never decoded or set on an item; with packageName null, equals is always false and hashCode
	 * is 0, so addTask never sees such a task as a duplicate.
	 */
	public Task(Context context, String url, String key, String cookie, Handler handler, int what){
		this.context = context;
		icon_url = url;	
		this.key = key;
		this.isCertify = true;
		this.handler = handler;
		this.what = what;
		this.cookie = cookie;
		pref = new GoIntegralSharePreference(this.context);
		miMap = MarketIconMap.getInstance(this.context);
	}
	
	//刷新频率最多500毫秒1次
	private boolean isCanRefresh(){
		if(refreshTime == 0){
			refreshTime = System.currentTimeMillis();
		}
		
		boolean canRefresh;
		if((System.currentTimeMillis() - refreshTime) > 500){
			refreshTime = 0;
			canRefresh = true;
		}else{
			canRefresh = false;
		}
		
		return canRefresh;
	}

	@Override
	public void run() {	
		// RGB_565 uses two bytes per pixel instead of four, halving the memory of each decoded
		// bitmap.
		option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        String key = null;
    	// Polls every 100 ms until GoApkDataMode.isBusy clears; an interrupt is logged and the
    	// wait continues.
    	while(GoApkDataMode.isBusy){
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
		if(isCertify){
			key = this.key;
			bitmap = miMap.get(key);
		}else{
			if(iconType){
				key = GoApkDataMode.getMarketIconMapKey(packageName, item.getId());
				bitmap = miMap.get(key);
			}else{
				// Screenshots are never looked up in the cache, so bitmap stays null and they are
				// downloaded whenever the URL is non-empty.
				key = GoApkDataMode.getMarketScreenMapKey(icon_url);
			}
		}
		if(bitmap == null && !TextUtils.isEmpty(icon_url)){
			GoLogUtil.e("icon_url =" + icon_url);
			// Spaces are stripped, and a relative path gets the server base: "/icon/a.png" becomes
			// HttpTransportAgent.URL + "/icon/a.png".
			icon_url = icon_url.replace(" ", "");			
			if(!icon_url.startsWith("http://") && !icon_url.startsWith("https://")){
				icon_url = new StringBuilder(String.valueOf(HttpTransportAgent.URL)).append(icon_url).toString();
			}
			executeHttp(key, true);
			// httpCode keeps its default 0 when every attempt throws before a status line arrives,
			// so no message is sent then.
			if(httpCode == HttpStatus.SC_OK){
				handler.sendEmptyMessage(what);
			}
		}
		// Keyed tasks are excluded because they have no item. The first two branches set the icon
		// in the same way, topics also set the icon, and all other tasks are screenshots whose
		// message carries "BOOLEAN" false.
		if(bitmap != null && !isCertify){
			if (iconType&&isFromFavorites) {
				item.setIcon(bitmap);
				handler.sendEmptyMessage(what);
			}else if(iconType){
				item.setIcon(bitmap);
				handler.sendEmptyMessage(what);
			}else if(isTopics){ 
				item.setIcon(bitmap);
				handler.sendEmptyMessage(what);
			}else{
				item.setScreenshot(bitmap);
				Message msg = new Message();
				msg.what = what;
				msg.getData().putBoolean("BOOLEAN", false);
				handler.sendMessage(msg);
				
			}
		}
        // Drops every reference so a finished task does not keep the Context or bitmap alive; the
        // task cannot be run again afterwards, as miMap is then null.
        release();
	}
	
	/**
	 * state true allows one retry: an Exception reruns the request with state false, which does
	 * not retry again, while OutOfMemoryError is only logged. Each attempt builds its own client,
	 * and the finally block shuts down its connection manager.
	 */
	private void executeHttp(String key, boolean state){
		DefaultHttpClient httpClient = new DefaultHttpClient();
        try{
        	
        	GoLogUtil.v("cookie=================" + (cookie == null ? "null" : "***"));
        	  
    		HttpParams params = GoApkDataMode.createHttpParams();
    		
            GoApkDataMode.setupNetWorkType(context, params);

            httpClient.setParams(params);
            
            HttpGet httpGet = new HttpGet(icon_url);
            httpGet.setHeader("Cookie", cookie);
            
            HttpResponse httpResponse = httpClient.execute(httpGet);
            
            httpCode = httpResponse.getStatusLine().getStatusCode();
            
            // Only a 200 response is read; any other code leaves bitmap null.
            if(httpCode == HttpStatus.SC_OK){
            	
			    HttpEntity httpEntiry = httpResponse.getEntity();
			    
			    if(httpEntiry != null){
			    	
			    	InputStream is = httpEntiry.getContent();
					
					if(isCertify){
						GoApkDataMode.saveIconToFile(key, is, false);							
					}else{
						String path;
						// Without a preferences object the icon is saved with the last flag true.
						// Otherwise icons are filed by package name and item id, and screenshots
						// by key. The saved file is then decoded with option.
						if(pref == null){
							String cachePath =  GoApkDataMode.saveIconToFile(item.getPackageName(), item.getId(), is, true);
							bitmap = BitmapFactory.decodeFile(cachePath, option);
						}else{
							
							if(iconType){
								
								path = GoApkDataMode.saveIconToFile(item.getPackageName(), item.getId(), is, false);
								
							}else{
								
								path = GoApkDataMode.saveScreenshotsToFile(key, is);
							}
							bitmap = BitmapFactory.decodeFile(path, option);
						}
					}
			    } 	
        	}
        } catch (OutOfMemoryError e) {
			
        	GoLogUtil.e("executeHttp##" + e.toString());

        } catch(Exception e){
        	
        	GoLogUtil.e("executeHttp##" + e.toString());
        	if(state){
        		executeHttp(key, false);
        	}
        }finally{
        	httpClient.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * Also called by ThreadPool.addTask on a task it rejects as a duplicate.
	 */
	public void release(){
		context = null;
		item = null;
		bitmap = null;
		handler = null;
		icon_url = null;
		key = null;
		miMap = null;
		packageName = null;
		pref = null;
	}
	
    public String getPackageName() { return packageName; }
    
    public String toString() {
		return "Task name = " + packageName;
	}
    
    /**
     * Equal only when the other object is a Task and this task's non-null package name matches its
     * own; hashCode hashes the same name, so the two stay consistent.
     */
    @Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		try {
			if (o instanceof Task && packageName != null)
				isEquals = packageName.equals(((Task) o).getPackageName());
		} catch (Exception e) {
			GoLogUtil.e(e.fillInStackTrace().toString());
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		return packageName != null ? packageName.hashCode() : 0;
	}
}
