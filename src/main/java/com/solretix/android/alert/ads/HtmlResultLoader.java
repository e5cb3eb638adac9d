package com.solretix.android.alert.ads;

import android.content.Context;

import com.solretix.android.alert.utill.DeviceUtil;

class HtmlResultLoader {
    HtmlResultLoader() {
    }

    public static Object fetchResult(Context context, String results, int mode) {
        if (results == null || results.equals("")) {
            return null;
        }
        String sKey = (DeviceUtil.isEmulator(context) || DeviceUtil.isTestMode(context)) ? AdKeys.testKey : AdKeys.productionKey;
        String json = DesCipher.decryptBase64(results, sKey);
        AdLog.logInfo("xhc", "you request result_message of html is " + json);
        return AdJsonParser.parseAdResponse(json);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
