package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.solretix.android.banner.utill.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SolretixUtil {
    
    static Handler handler = new UpdateDialogHandler();
    
    static byte[] fetchBytes(Context context, String urlString, String query) {
        
        /* This method reads data from the url.
           It first creates a URLConnection then uses an output stream
           to read in the contents.
         */
        
        HttpURLConnection connection = null;
        
        try {
            
            if (context.checkCallingOrSelfPermission(
                    "android.permission.INTERNET")
                    == PackageManager.PERMISSION_DENIED) {
                
                Log.d("solreTix", "Cannot request an ad without " +
                "Internet permissions!  " +
                "Open manifest.xml and just before the final </manifest> tag " +
                "add:  <uses-permission " +
                "android:name=\"android.permission.INTERNET\" />");
                
            }
            
            query = "?s=" + URLEncoder.encode(query,"UTF-8");
            
            String[] onlineInfo = ProxyResolver.resolveProxy(
                    context, urlString + query);
            
            URL url;
            if (onlineInfo != null)
                url = new URL(onlineInfo[0]);
            else url = new URL(urlString + query);
            connection = (HttpURLConnection) url.openConnection();
            if (onlineInfo != null)
                connection.setRequestProperty("X-Online-Host", onlineInfo[1]);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    "text/html; charset=UTF-8");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream output = null;
                try {
                    output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) break;
                        output.write(buffer,0,count);
                    }
                    byte[] bytes = output.toByteArray();
                    connection.disconnect();
                    return bytes;
                } finally {
                    
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (IOException exception) {
            return null;
        }
    }
    public static void checkUpdate(Context context){
        if(Utilities.shouldCheckUpdate(context)){
            AdRequestBuilder.isTestMode(context);
            new UpdateCheckThread(context).start();
        }
    }
}
