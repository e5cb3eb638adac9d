/*
 * Reports an ad download to the ad service on a background thread. The request body is built once
 * and then posted up to three times, stopping at the first response; the result code is only
 * logged.
 */
package com.solretix.android.push;

class DownloadReportThread extends Thread{

    final PushContentActivity activity;
    final AdInfo ad;
    final String url;

    DownloadReportThread(PushContentActivity pushContentActivity, AdInfo ad,
                         String url) {
        activity = pushContentActivity;
        this.ad = ad;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            byte[] formData = AdRequestEncoder.buildInstallDownloadRequest(PushContentActivity.appContext, ad.getAdId(), "d",url, AdType.PUSH.getValue()+"");
            String result;
            // postForString returns null in test mode or on an emulator, so there all three
            // attempts fail; sleep(3) pauses 3 milliseconds between attempts.
            for (int i = 0 ; i < 3; i++) {
                result = PushAdManager.postForString(PushContentActivity.appContext, "http://ts3u.adservice.example/adreq/a/u/das.action", formData);
                if (result != null) {
                    Logger.logVerbose("submitInfo", "push submit download result is == " + result + "code is " + AdParser.parseAdInfo(result, "a").getResultCode());
                    break;
                }

                sleep(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
