/*
 * Fetches one market entry's icon or screenshot bitmap on a worker thread, attaches it to the
 * entry and signals a Handler. run() first waits while GoApkDataMode.isBusy is set. It then looks
 * the bitmap up in the shared MarketIconMap, keyed by package name and soft id for icons or by URL
 * for screenshots. Only on a miss does it call executeHttp, which saves the response body to a
 * file and decodes it. The map's running list guards against two tasks downloading the same key at
 * once. release() clears the references at the end of run.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.base.downloadforpoint.MarketDownloadTask;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class DownloadTask implements Runnable {
    private Handler handler;
    private GoIntegralSharePreference pref;
    private MarketDownloadTask item;
    private String icon_url, packageName, key;
    private Bitmap bitmap = null;
    private MarketIconMap miMap;
    /**
     * Decode options used by both decodeFile calls in executeHttp; run creates them before any
     * download can happen.
     */
    private BitmapFactory.Options option;
    private Context context;
    /**
     * Message code sent to handler once a bitmap has been attached to the item.
     */
    private int what;
    private String cookie;
    /**
     * True selects the icon cache and icon key; false selects the screenshot cache keyed by URL.
     */
    private boolean iconType = true;
    private boolean isTopics = false;
    private boolean isFromFavorites = false, isCertify = false;
    /**
     * Status code of the last request made by executeHttp. run reads it after the call; if the
     * request throws before a status arrives, it keeps its earlier value (0 on a fresh task).
     */
    private int httpCode;
    
    public DownloadTask(Context context, MarketDownloadTask item, String cookie,
            Handler handler,int what,boolean iconType) {
        this.context = context;
        this.item = item;
        this.packageName = item.getPackageName();
        this.icon_url = item.getIconUrl();
        this.cookie = cookie;
        this.handler = handler;
        this.what = what;
        this.iconType = iconType;
        // packageName and icon_url are read from the item once here, so later changes to the item
        // do not reach this task.
        pref = new GoIntegralSharePreference(this.context);
        miMap = MarketIconMap.getInstance(this.context);
    }
    
    /**
     * Static, so one window is shared by every task; 0 means no window is open.
     */
    private static long refreshTime;
    
    /**
     * The first call stamps the time and returns false. A later call returns true only once more
     * than 500 ms have passed, and then resets the stamp. Example: stamp at 1000, a call at 1400
     * gives 400 (false), a call at 1600 gives 600 (true), and the next call starts a new window.
     */
    private boolean isCanRefresh(){
        if(refreshTime == 0){
            refreshTime = System.currentTimeMillis();
        }
        boolean canRefresh = System.currentTimeMillis()-refreshTime>500;
        if(canRefresh){
            refreshTime = 0;
        }
        return canRefresh;
    }
    

    @Override
    public void run() {
        GoLogUtil.e("HANDLER_TYPE_LIST_ICON_REFRESH---loading");
        option = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded bitmap
        // memory.
        option.inPreferredConfig = Bitmap.Config.RGB_565;

        // wait until the data mode is no longer busy
        while (GoApkDataMode.isBusy) {
            try {
                // Polls every 100 ms; an interrupt is only printed and the loop keeps waiting.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isCertify) {
            bitmap = miMap.get(key);
        } else {
            if (iconType) {
                // The same key is used for the cache lookup, the running list and the icon file
                // saved in executeHttp.
                key = GoApkDataMode.getMarketIconMapKey(packageName, item.getSoftId() + "");
                bitmap = miMap.get(key);
            } else {
                // The key is built from the URL as received, before the space stripping further
                // down.
                key = GoApkDataMode.getMarketScreenMapKey(icon_url);
                bitmap = miMap.getScreen(key);
            }
        }

        if (bitmap == null) {
            // Another task is already downloading this key, so this one ends without a bitmap and
            // sends no message.
            boolean iscontains = miMap.getRuninglist().contains(key);
            if (iscontains) {
                GoLogUtil.i("victor--task--" + key);
                GoLogUtil.i("++++++++++++ This task is exists, no run download.++++++++++");
            } else {
                if(!TextUtils.isEmpty(icon_url)){
                    // Removes every space, so "a b.png" becomes "ab.png".
                    icon_url = icon_url.replace(" ", "");//过滤掉空格
                    if(!GoApkDataMode.isIntegrityHttpUrl(icon_url)){
                        // A URL that is not complete is treated as relative and prefixed with
                        // HttpTransportAgent.URL.
                        icon_url = HttpTransportAgent.URL+icon_url;
                    }
                    executeHttp(key,true);
                    if(httpCode == HttpURLConnection.HTTP_OK){
                        if(isCertify){
                            handler.sendEmptyMessage(what);
                        }
                    }
                }
            }
        }

        // Whether cached or freshly decoded, the bitmap is attached and the handler notified for
        // icons, and for screenshots only when isTopics is set; otherwise it is dropped.
        if(bitmap != null&& !isCertify){
            if (iconType&&isFromFavorites) {
                item.setIcon(bitmap);
                handler.sendEmptyMessage(what);
            } else {
                if (iconType) {
                    item.setIcon(bitmap);
                    handler.sendEmptyMessage(what);
                } else {
                    if (isTopics) {
                        item.setIcon(bitmap);
                        handler.sendEmptyMessage(what);
                    }
                }
            }
        }

        release();
    }

    /**
     * Adds the key to the running list for the duration of one GET sent with the cookie header. On
     * 200 the body goes through GoApkDataMode to a file, chosen by the SD preference and iconType,
     * and that file is decoded into bitmap. An Exception with state true retries once with state
     * false, so there are at most two attempts; OutOfMemoryError is not retried.
     */
    private void executeHttp(String key,boolean state) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse;
        HttpEntity httpEntity;
        String tmpPath;
        InputStream is;
        try {
            miMap.putRuningList(key);
            HttpParams params = GoApkDataMode.createHttpParams();
            GoApkDataMode.setupNetWorkType(context, params);
            GoLogUtil.v("cookie=================" + (TextUtils.isEmpty(cookie) ? "" : "***"));
            client.setParams(params);
            HttpGet httpGet = new HttpGet(icon_url);
            httpGet.setHeader("Cookie", cookie);
            httpResponse = client.execute(httpGet);
            httpCode = httpResponse.getStatusLine().getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    is = httpEntity.getContent();
                    if (isCertify) {
                        // In this branch the file is saved but not decoded, so bitmap stays null.
                        GoApkDataMode.saveIconToFile(key, is, false);
                    } else {
                        if (pref != null && pref.isSaveIcon2SD()) {
                            if (iconType) {
                                tmpPath = GoApkDataMode.saveIconToFile(item.getPackageName(), item.getSoftId() + "", is, false);
                            } else {
                                tmpPath = GoApkDataMode.saveScreenshotsToFile(key, is);
                            }
                            bitmap = BitmapFactory.decodeFile(tmpPath, option);
                        } else {
                            // With SD saving off, both icons and screenshots are stored through
                            // saveIconToFile under package name and soft id, with the last
                            // argument true.
                            tmpPath = GoApkDataMode.saveIconToFile(item.getPackageName(), item.getSoftId() + "", is, true);
                            bitmap = BitmapFactory.decodeFile(tmpPath, option);
                        }

                    }
                }
            }
        }  catch (OutOfMemoryError e) {
            GoLogUtil.e("executeHttp##" + e.toString());
        } catch (Exception e) {
            GoLogUtil.e("executeHttp##" + e.toString());
            if(state){
                // The nested call's finally removes the key from the running list before this
                // call's finally removes it again.
                executeHttp(key,false);
            }
        } finally {
            client.getConnectionManager().shutdown();
            miMap.removeRunIngList(key);
        }
    }

    /**
     * Nulls every reference the task holds; run calls it as its last step, whatever the outcome.
     */
    public void release() {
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

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Task name = " + packageName;
    }

    @Override
    public boolean equals(Object target) {
        try {
            if (target instanceof Task && packageName != null) {
                return (packageName.equals(((Task) target).getPackageName()));
            }
        } catch (Exception e) {
            GoLogUtil.e(e.fillInStackTrace().toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the package name, or 0 when it is null.
        return packageName != null ? packageName.hashCode() : 0;
    }
}
