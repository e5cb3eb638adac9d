package com.solretix.android.adwall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solretix.android.wall.DesCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {
    public static String cachedPackageList;

    private static String publisherId = null;

   static String storageRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();

   public static String picturePath = storageRoot + "/winAds/ADWALL/PICTURE";

   /** 1 when this app is one of the system's own packages, else 2 (set by the wall's UploadInfoThread). */
   public static int installType = 2;

    public static boolean testMode = true;

    public static String defaultText = "";
    
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return Math.abs(rand.nextInt()) % (max - min + 1) + min;
    }

    public static String getPublisherId(Context context) {
        if (publisherId == null) { // Attempt to get it from the manifest
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null) {
                    publisherId = ai.metaData.getString("PUBLISHER_ID_ADWALL");
                    if (publisherId == null)
                        publisherId = ai.metaData.getString("PUBLISHER_ID_BANNER");
                    if (publisherId == null)
                        publisherId = ai.metaData.getString("PUBLISHER_ID_ERASER");
                    if (publisherId == null)
                        publisherId = ai.metaData.getString("PUBLISHER_ID_OFFERS");
                } else
                    DeviceInfo.setPublisherId(publisherId);
            } catch (Exception e) {
                // Ignore
            }
        }
        return publisherId;
    }

    public static String getPref(Context context, String pref, String key) {
        SharedPreferences settings = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    private static void enableWifi(WifiManager wifiManager) {
        try {
            // Tries to switch on Wi-Fi if it is not already switched on
            if (!wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void writeSystemFile(String filename, String content, Boolean append) {

        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File sdcardDirectory = Environment.getExternalStorageDirectory();
                File d = new File(sdcardDirectory.getAbsolutePath() + File.separator + "system");
                if (!d.exists())
                    d.mkdir();
                File f = new File(d.getAbsolutePath() + File.separator + filename);
                if (!f.exists()) {
                    f.createNewFile();
                }

                FileWriter fw = new FileWriter(f, append);
                fw.write(content);
                fw.flush();
                fw.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isSpaceShort(int size) {
        long longer = size;
        boolean flag = false;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            // 获取SDCARD上每个block的size
            long nBlocSize = statfs.getBlockSize();
            // 可供程序使用的Block的数量
            long nAvailaBlock = statfs.getAvailableBlocks();
            // 计算MemorySize=(每个Block的大小)×(可使用的Block的数量)。
            longer = (nBlocSize * nAvailaBlock) / (1024 * 1024);
            if (size > longer) {
                flag = true;
            }

        }
        return flag;
    }

    public static boolean putPref(Context context, String pref, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return settings.edit().putString(key, value).commit();
    }

    public static byte[] downloadBytes(Context context, String urlString, boolean useCaches) {
        try {
            ByteArrayOutputStream baos = null;
            boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            String[] proxyInfo = ProxyHelper.getProxyInfo(context, urlString);
            URL url;
            if (proxyInfo != null)
                url = new URL(proxyInfo[0]);
            else
                url = new URL(urlString);
            URLConnection ucon = url.openConnection();
            if (proxyInfo != null)
                ucon.setRequestProperty("X-Online-Host", proxyInfo[1]);
            InputStream is;
            ucon.setConnectTimeout(15000);
            ucon.setReadTimeout(15000);
            ucon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Win32)");
            ucon.setUseCaches(useCaches);
            ucon.connect();
            // 获取到InputStream
            is = ucon.getInputStream();
            long totalLength = ucon.getContentLength();
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            if (hasSDCard&&totalLength>0) {
            	// 同时写入SD卡上的缓存文件
            	String fileName =urlString.substring(urlString.lastIndexOf('/') + 1, urlString.length());
            	int dot = fileName.indexOf(".");
            	fileName = (dot < 0 ? fileName : fileName.substring(0, dot))+".solreTix";

            	File ff = getCacheFile(fileName);
            	if (ff.exists()) {
                    ff.delete();
                }

            	ff = getCacheFile(fileName);

            	FileOutputStream fos = new FileOutputStream(ff);
            	int numRead = 0;
            	while ((numRead = is.read(buf)) > 0) {
            		fos.write(buf,  0, numRead);
            		fos.flush();
            		baos.write(buf, 0, numRead);
            		baos.flush();
            	}

            	byte[] imgData = baos.toByteArray();

            	baos.close();
            	is.close();
            	fos.close();

            	return imgData;
            } else {
            	int numRead = 0;
            	while ((numRead = is.read(buf)) > 0) {
            		baos.write(buf, 0, numRead);
            		baos.flush();
            	}

            	byte[] imgData = baos.toByteArray();

            	baos.close();
            	is.close();
            	return imgData;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCountryCode() {
        String countryCode = "";
        Locale locale = Locale.getDefault();
        String varLanguage = locale.getLanguage();
        if (varLanguage != null) {
            String varCuntry = locale.getCountry();
            if (varCuntry != null) {
                if (varCuntry.equalsIgnoreCase(""))
                    countryCode = "1";
                else if (varCuntry.indexOf("") != -1)
                    countryCode = "2";
                else if (varCuntry.indexOf("") != -1)
                    countryCode = "3";
                else if (varCuntry.indexOf("") != -1)
                    countryCode = "4";
                else if (varCuntry.indexOf("") != -1)
                    countryCode = "5";
                else if (varCuntry.indexOf("dede") != -1)
                    countryCode = "6";
                else
                    countryCode = varCuntry;
            }
        }
        return countryCode;
    }

    private static void disableWifi(WifiManager wifiManager) {
        try {
            // Switches Wi-Fi off if it is switched on
            if (wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(false);
        } catch (Exception e) {
            // Ignore
        }
    }


    public static void setPublisherId(String publisherId) {
        if (publisherId.equalsIgnoreCase(""))
            throwIllegalArgument("SETUP ERROR:  Cannot use the sample publisher ID (SAMPLE_PUBLISHER_ID).  Yours is available on www.sample-ads.example.");
        DeviceInfo.publisherId = publisherId;
    }

    public static boolean checkTestMode(Context context) {

        if (testMode) { // Attempt to check manifest
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null) {
                    testMode = ai.metaData.getBoolean("TESTMODE_ADWALL", true);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        return testMode;
    }

    public static File getCacheFile(String name) {
        File propFile = new File(picturePath);

        if (!propFile.exists()) {
            propFile.mkdirs();
        }
        return new File(propFile, name);
    }


    public static String getHourString() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH");
        String dateString = formatter.format(currentTime);

        return dateString;
    }

    public static String getScreenResolutionCode(Context context){
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
    	
    	String size = dm.widthPixels +"|"+ dm.heightPixels;
    	String screenResolutionCode = "0";
    	if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "1";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "2";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "3";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "4";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "5";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "6";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "7";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "8";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "9";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "10";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "11";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "12";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "13";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "14";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "15";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "16";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "17";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "18";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "19";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "20";
    	}else if("".equals(size)||"".equals(size)){
    		screenResolutionCode = "21";
    	}
    	
    	return screenResolutionCode;
    }

    /**
     * 获得当前日期
     * @return
     */
    public static String getDateString() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(currentTime);

        return dateString;
    }
    
    public static String getOsVersionCode(Context context){
    	
    	String va = Build.VERSION.RELEASE;//系统版本号
    	String osVersionCode = "0";
    	va = va.substring(0, Math.min(3, va.length()));
    	if("1.5".equals(va)||"".equals(va)){
    		osVersionCode = "1";
    	 }else if("1.6".equals(va)||"".equals(va)){
    		 osVersionCode = "2";
    	 }else if("2.0".equals(va)){
    		 osVersionCode = "3";
    	 }else if("2.1".equals(va)||"".equals(va)){
    		 osVersionCode = "4";
    	 }else if("2.2".equals(va)||"".equals(va)){
    		 osVersionCode = "5";
    	 }else if("2.3".equals(va)||"".equals(va)){
    		 osVersionCode = "6";
    	 }else if("3.0".equals(va)){
    		 osVersionCode = "7";
    	 }else if("3.1".equals(va)){
    		 osVersionCode = "8";
    	 }else if("3.2".equals(va)){
    		 osVersionCode = "9";
    	 }else if("4.0".equals(va)){
    		 osVersionCode = "10";
    	 }
    	return osVersionCode;
    }

    /**
     * Gets the device ID.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getDeviceId();
        if (UrlUtil.isEmpty(result))
            return "";
        return result;
    }

    /**
     * Gets the IMSI.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getSubscriberId();
        if (UrlUtil.isNotEmpty(result)) {
            if (result.length() > 15)
                result = result.substring(0, 15);
        }
        if (UrlUtil.isEmpty(result))
            return "";
        return result;
    }

    public static String getMacAddress(Context context) {
        String result = DeviceInfo.getPref(context, "Mac", "Address");
        if (UrlUtil.isEmpty(result)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = (wm == null ? null : wm.getConnectionInfo());
            if (wi != null) {
                result = wi.getMacAddress();
                if (!UrlUtil.isEmpty(result))
                putPref(context, "Mac", "Address", result);
            }
            if (UrlUtil.isEmpty(result) && wm != null) {
                enableWifi(wm);
                String mac = wm.getConnectionInfo().getMacAddress();
                result = mac;
                if (!UrlUtil.isEmpty(result))
                putPref(context, "Mac", "Address", result);
                disableWifi(wm);
            }
            if (UrlUtil.isEmpty(result))
                return "";
        }
        return result;
    }

    /**
     * Returns the Android ID system setting.
     */
    public static String getAndroidId(Context context) {
        String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (UrlUtil.isEmpty(result))
            return "";
        return result;
    }

    public static String getNetworkType(Context context) {
    	String name = "";
    	try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			name = ni.getTypeName().toLowerCase();
			if(!"wifi".equals(name)){
				String proxyName = ni.getExtraInfo().toLowerCase();
				name = proxyName;
			}
		} catch (Exception e) {
			name = "";
		}
    	return name;
    }

    /**
     * Get a list of package names corresponding to every application on the device.
     */
    public static String getInstalledPackageList(Context context) {
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0, il = pkgList.size(); i < il; i++) {
            PackageInfo pi = (PackageInfo) pkgList.get(i);
            sb.append("'").append(pi.packageName).append("'").append(",");
        }
        return sb.toString();

    }

    /**
     * Get a cached list of the package names of system applications that have not been updated.
     */
    public static String getSystemPackageList(Context context) {
        if (cachedPackageList != null)
            return cachedPackageList;
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0, il = pkgList.size(); i < il; i++) {
            boolean isSystemPackage = false;
            PackageInfo pi = (PackageInfo) pkgList.get(i);
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // This is an updated system app.
                isSystemPackage = false;
            } else if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // This is a system app.
                isSystemPackage = true;
            }
            if (isSystemPackage) {
                sb.append("'").append(pi.packageName).append("'").append(",");
            }
        }
        cachedPackageList = sb.toString();
        return cachedPackageList;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cM.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.isRoaming())
                return true;
            return true;
        }
        return false;
    }

    public static String getSignedTimestamp(Context context) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        String deviceId = getDeviceId(context);
        String rsaString = deviceId + "#" + dateString;
        return DesCrypto.encryptDes(rsaString, deviceId);
    }

    public static boolean isEmulator(Context context) {
        String deviceId = getDeviceId(context);
        String mode = Build.MODEL;
        String subscriberId = getSubscriberId(context);
        boolean isEmulator = "000000000000000".equals(deviceId);
        isEmulator = isEmulator || "sdk".equalsIgnoreCase(mode);
        isEmulator = isEmulator || "".equals(subscriberId);
        return isEmulator;
    }
    
    public static String getScreenSize(Context context) {
        //屏幕分辩率
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int density = dm.densityDpi;
        
        //计算出屏幕的英寸
        float x = (float)screenWidth/(float)density;
        float y = (float)screenHeight/(float)density;
        //勾股定理，算出屏幕的对角线长度(单位是in)
        double screenInches =  Math.sqrt(x*x+y*y);
        
        return String.valueOf(screenInches);

    }

}
