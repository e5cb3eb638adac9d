package com.solretix.android.wall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.solretix.android.adwall.util.AdType;
import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.AesDecryptor;
import com.solretix.android.adwall.util.LocationHelper;
import com.solretix.android.alert.utill.JsonMapBuilder;
import com.solretix.android.banner.ads.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AdRequestBuilder {
    public final static String encryptionKey = AesDecryptor.getInstance().decrypt(
            "BNE5LLqXMQWUzYhkga+KYFlXJXcWiLVeulcyjo4k9/Wly/1LngJgB4hb/azr PrVq",
            "consummateadvert");
    public final static String debugEncryptionKey = AesDecryptor.getInstance().decrypt(
            "W9dqY0lQMpN1EtcQinjigw==",
            "consummateadvert");
    public final static String altEncryptionKey = AesDecryptor.getInstance().decrypt(
            "CC9Q2fnHFm0TrX7APPHEkid7PqIdkTlgNTWLphP7nK/odLAUwOjcztTXKLl2 gOIC",
            "consummateadvert");
    protected static int requestVersion = 1;

    public static String encodePackageInfo(final Context context, final PackageInfo pInfo) {
        final String publisherId = DeviceInfo.getPublisherId(context);
        if (publisherId == null) {
            throw new IllegalStateException(
                    "Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adwall.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        final Map<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("e", AdVersion.version);
        keysAndValues.put("a", publisherId);
        keysAndValues.put("b", pInfo.packageName);
        keysAndValues.put("c", pInfo.versionName);
        keysAndValues.put("d", String.valueOf(pInfo.versionCode));
        keysAndValues.put("f", "1");
        keysAndValues.put("g", String.valueOf(DeviceInfo.installType));
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDes(params, encryptionKey);
    }

    public static String buildAdRequest(final Context context, final String command, final int page, final String adId) {
        String city = "";
        String cityCode = "";
        final String cachedValue = LocationHelper.getCachedLocationData(context);
        if (!"".equals(cachedValue)) {
            final String[] cityValues = cachedValue.split("#");
            if (cityValues.length > 1) {
                String[] splitValues = cityValues[1].split(",");
                cityCode = splitValues[0].substring(0, 2) + "," + splitValues[1].substring(0, 2);
                city = cityValues[0];
            }
            else
                city = cachedValue;
            try {
                cityCode = URLEncoder.encode(cityCode,"UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String publisherId = DeviceInfo.getPublisherId(context);
        String packageName = context.getPackageName();
        final float density = context.getResources().getDisplayMetrics().density;
        if (publisherId == null) {
            throw new IllegalStateException(
                    "Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adwall.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        final String deviceId = DeviceInfo.getDeviceId(context);
        final String subscriberId = DeviceInfo.getSubscriberId(context);
        final String token = Md5Util.md5(publisherId + deviceId + packageName);
        final Map<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", publisherId);
        keysAndValues.put("b", Build.MODEL.replaceAll(" ", ""));
        keysAndValues.put("c", "1");
        keysAndValues.put("d", AdVersion.version);
        keysAndValues.put("e", deviceId);
        keysAndValues.put("f", subscriberId);
        keysAndValues.put("g", token);
        keysAndValues.put("h", cityCode);
        keysAndValues.put("i", packageName);
        keysAndValues.put("j", "" + density);
        keysAndValues.put("k", city);
        keysAndValues.put("l", "" + 0);
        keysAndValues.put("m", "" + page);
        keysAndValues.put("n", "" + 0);
        keysAndValues.put("p", command);
        keysAndValues.put("q", adId);
        keysAndValues.put("r", "2.2.3");
        keysAndValues.put("s", "2");
        keysAndValues.put("t", DeviceInfo.getMacAddress(context));
        keysAndValues.put("u", DeviceInfo.getAndroidId(context));
        keysAndValues.put("v", DeviceInfo.getScreenSize(context));
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        final String key = DeviceInfo.isTestMode() || DeviceInfo.isEmulator(context) ? debugEncryptionKey : encryptionKey;
        return DesCrypto.encryptDes(params, key);
    }

    public static String buildClickReport(final Context context, final ArrayList<AdItem> ads) {
        final String publisherId = DeviceInfo.getPublisherId(context);
        final String deviceId = DeviceInfo.getDeviceId(context);
        final String subscriberId = DeviceInfo.getSubscriberId(context);
        if (publisherId == null) {
            throw new IllegalStateException(
                    "Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adwall.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        final Map<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", publisherId);
        keysAndValues.put("b", deviceId);
        keysAndValues.put("c", subscriberId);
        keysAndValues.put("e", DeviceInfo.getMacAddress(context));
        keysAndValues.put("f", DeviceInfo.getAndroidId(context));
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (AdItem item : ads) {
            builder.append("\"").append(item.getId()).append("\"").append(",");
        }
        builder.setLength(builder.length() - 1);
        builder.append("]");
        keysAndValues.put("d", builder.toString());
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDes(params, encryptionKey);
    }

    public static byte[] buildDeviceInfo(final Context context) {
        final String deviceId = DeviceInfo.getDeviceId(context);
        final String subscriberId = DeviceInfo.getSubscriberId(context);
        final String packageName = context.getPackageName();
        final String publisherId = DeviceInfo.getPublisherId(context);
        final String data = publisherId + deviceId + packageName;
        final String hashedString = Md5Util.md5(data);
        String modelNumber = Build.MODEL;
        String reportedDeviceId = deviceId;
        if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(modelNumber)) {
            reportedDeviceId = "000000";
        }
        final String packageList = DeviceInfo.getInstalledPackageList(context);
        String packageList2 = packageList;
        if (packageList.length() > 0) {
            packageList2 = packageList.substring(0, packageList.length() - 1);
        }
        final String macAddress = DeviceInfo.getMacAddress(context);
        final String androidId = DeviceInfo.getAndroidId(context);
        final String size = DeviceInfo.getScreenSize(context);
        final int installType = DeviceInfo.installType;
        final HashMap<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", reportedDeviceId);
        keysAndValues.put("f", subscriberId);
        keysAndValues.put("b", hashedString);
        keysAndValues.put("c", requestVersion + "");
        keysAndValues.put("d", packageList2);
        keysAndValues.put("e", String.valueOf(installType));
        keysAndValues.put("g", macAddress);
        keysAndValues.put("h", androidId);
        keysAndValues.put("i", size);
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDesToBytes(params, encryptionKey);
    }

    public static byte[] buildExtendedAdRequest(final Context context, final String randomCode, final String adId, final int openproc, final int adType, final String rotationInterval, final int offerId, final String macAddress) {
        int isTest = 0;
        if (DeviceInfo.isTestMode()) {
            isTest = 1;
        }
        String cityName = "";
        String cityCode = "";
        final String cachedValue = LocationHelper.getCachedLocationData(context);
        if (!"".equals(cachedValue)) {
            final String[] cityValues = cachedValue.split("#");
            if (cityValues.length > 1) {
                cityCode = cityValues[0];
                cityName = cityValues[1];
            }
            else
                cityCode = cachedValue;
            try {
                cityName = URLEncoder.encode(cityName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String modelNumber = Build.MODEL;
        if (modelNumber == null) {
            modelNumber = "";
        }
        String deviceId = DeviceInfo.getDeviceId(context);
        if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(modelNumber)) {
            deviceId = "000000";
        }
        final String subscriberId = DeviceInfo.getSubscriberId(context);
        final String osVersion = DeviceInfo.getOsVersionCode(context);
        final String countryCode = DeviceInfo.getCountryCode();
        final String screenSize = DeviceInfo.getScreenResolutionCode(context);
        final String networkType = DeviceInfo.getNetworkType(context);
        final String publisherId = DeviceInfo.getPublisherId(context);
        final String token = Md5Util.md5(publisherId + deviceId + context.getPackageName());
        final String hash = Md5Util.md5("wc@#*!" + publisherId + adId + openproc + deviceId + subscriberId + modelNumber + osVersion + requestVersion + countryCode + cityCode + screenSize + networkType + rotationInterval + isTest + token + AdVersion.version);
        final HashMap<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", deviceId);
        keysAndValues.put("b", subscriberId);
        keysAndValues.put("c", modelNumber);
        keysAndValues.put("d", osVersion);
        keysAndValues.put("e", requestVersion + "");
        keysAndValues.put("f", cityName);
        keysAndValues.put("g", cityCode);
        keysAndValues.put("h", screenSize);
        keysAndValues.put("i", networkType);
        keysAndValues.put("j", countryCode);
        keysAndValues.put("k", randomCode);
        keysAndValues.put("l", publisherId);
        keysAndValues.put("m", adId);
        keysAndValues.put("n", String.valueOf(openproc));
        keysAndValues.put("o", rotationInterval == null ? "" : rotationInterval);
        keysAndValues.put("p", String.valueOf(isTest));
        keysAndValues.put("q", token);
        keysAndValues.put("r", AdVersion.version);
        keysAndValues.put("s", adType + "");
        keysAndValues.put("t", hash);
        keysAndValues.put("u", String.valueOf(DeviceInfo.installType));
        keysAndValues.put("w", String.valueOf(offerId));
        keysAndValues.put("x", macAddress);
        keysAndValues.put("y", "2.2.3");
        keysAndValues.put("z", "2");
        keysAndValues.put("ab", DeviceInfo.getMacAddress(context));
        keysAndValues.put("ac", DeviceInfo.getAndroidId(context));
        keysAndValues.put("ad", DeviceInfo.getScreenSize(context));
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDesToBytes(params, encryptionKey);
    }

    public static byte[] buildTrackingRequest(Context context, String adId, String action, String appPackage, String adType) {
        String publisherId = DeviceInfo.getPublisherId(context);
        String modelNumber = Build.MODEL;
        String deviceId = DeviceInfo.getDeviceId(context);
        if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(modelNumber)) {
            deviceId = "000000";
        }
        String subscriberId = DeviceInfo.getSubscriberId(context);
        if (modelNumber.length() <= 0) {
            modelNumber = "";
        }
        String osVersion = DeviceInfo.getOsVersionCode(context);
        String countryCode = DeviceInfo.getCountryCode();
        String cityCode = "";
        String cityName = "";
        String cachedValue = LocationHelper.getCachedLocationData(context);
        if (!cachedValue.equals("")) {
            String[] cityValues = cachedValue.split("#");
            if (cityValues.length > 1) {
                cityCode = cityValues[0];
                cityName = cityValues[1];
            } else {
                cityCode = cachedValue;
            }
            try {
                cityName = URLEncoder.encode(cityName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String screenSize = DeviceInfo.getScreenResolutionCode(context);
        String networkType = DeviceInfo.getNetworkType(context);
        String version = AdVersion.version;
        StringBuffer buffer = new StringBuffer();
        buffer.append(publisherId).append(adId).append(action).append(deviceId).append(subscriberId).append(version).append(appPackage);
        String hash = Md5Util.md5("wc@#*!" + buffer.toString());
        final HashMap<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", deviceId);
        keysAndValues.put("b", subscriberId);
        keysAndValues.put("c", modelNumber);
        keysAndValues.put("d", osVersion);
        keysAndValues.put("e", requestVersion + "");
        keysAndValues.put("f", cityName);
        keysAndValues.put("g", cityCode);
        keysAndValues.put("h", screenSize);
        keysAndValues.put("i", networkType);
        keysAndValues.put("j", publisherId);
        keysAndValues.put("k", adId);
        keysAndValues.put("l", countryCode);
        keysAndValues.put("m", appPackage);
        keysAndValues.put("p", version);
        keysAndValues.put("q", adType);
        keysAndValues.put("r", hash);
        keysAndValues.put("s", DeviceInfo.installType + "");
        keysAndValues.put("v", action);
        keysAndValues.put("w", "2.2.3");
        keysAndValues.put("x", "2");
        keysAndValues.put("z", DeviceInfo.getMacAddress(context));
        keysAndValues.put("aa", DeviceInfo.getAndroidId(context));
        keysAndValues.put("ab", DeviceInfo.getScreenSize(context));
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDesToBytes(params, encryptionKey);
    }

    /**
     * 获取cfg配置信息的请求数据.
     */
    public static byte[] buildSettingsRequest(Context context) {
        String cityCode = "";
        String cityName = "";
        String cachedValue = LocationHelper.getCachedLocationData(context);
        if (!cachedValue.equals("")) {
            String[] cityValues = cachedValue.split("#");
            if (cityValues.length > 1) {
                cityCode = cityValues[0];
                cityName = cityValues[1];
            } else {
                cityCode = cachedValue;
            }
            try {
                cityName = URLEncoder.encode(cityName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String modelNumber = Build.MODEL;
        String deviceId = DeviceInfo.getDeviceId(context);
        if ("000000000000000".equals(deviceId) || "sdk".equalsIgnoreCase(modelNumber)) {
            deviceId = "000000";
        }
        String screenSize = DeviceInfo.getScreenResolutionCode(context);
        String networkType = DeviceInfo.getNetworkType(context);
        String subscriberId = DeviceInfo.getSubscriberId(context);
        String osVersion = DeviceInfo.getOsVersionCode(context);
        String publisherId = DeviceInfo.getPublisherId(context);
        final HashMap<String, String> keysAndValues = new HashMap<String, String>();
        keysAndValues.put("a", deviceId);
        keysAndValues.put("b", subscriberId);
        keysAndValues.put("c", modelNumber);
        keysAndValues.put("d", osVersion);
        keysAndValues.put("e", requestVersion + "");
        keysAndValues.put("f", cityName);
        keysAndValues.put("g", cityCode);
        keysAndValues.put("h", screenSize);
        keysAndValues.put("i", networkType);
        keysAndValues.put("j", context.getPackageName());
        keysAndValues.put("k", publisherId);
        keysAndValues.put("l", AdType.ADWALL.getCode() + "");
        keysAndValues.put("m", AdVersion.version);
        keysAndValues.put("n", DeviceInfo.installType + "");
        keysAndValues.put("o", "2.2.3");
        keysAndValues.put("p", "2");
        keysAndValues.put("q", DeviceInfo.getMacAddress(context));
        keysAndValues.put("r", DeviceInfo.getAndroidId(context));
        keysAndValues.put("s", DeviceInfo.getScreenSize(context));
        final String params = JsonMapBuilder.toJson(keysAndValues);
        keysAndValues.clear();
        return DesCrypto.encryptDesToBytes(params, encryptionKey);
    }
}
