/*
 * Runs ad click actions on its looper thread for a PushContentActivity. Each message carries a
 * target string under "sendAim" in its data bundle, and msg.what selects the action: 1 opens the
 * target in an in-app web dialog or the browser, 2 shows a downloaded image, and 3 to 7 pass the
 * target to ActionHandler helpers. The web dialog it creates is stored in the activity's dialog
 * field, where DismissHandler closes it.
 */
package com.solretix.android.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class AdClickHandler extends Handler{
    final PushContentActivity activity;
    AdClickHandler(PushContentActivity pushContentActivity) {
        this.activity = pushContentActivity;
    }

    @Override
    public void handleMessage(Message msg){
        // Read once for every case; case 4 needs it non-null, because split on a null target
        // throws.
        String sendAim = msg.getData().getString("sendAim");

        switch (msg.what) {

            case 1:
                try {
                    // Any exception in this block, including a null open mode or a failure while
                    // building the dialog, is caught below and opens the browser instead.
                    if (activity.adContent.getOpenMode().equals("0")) {
                        // forces the fallback to the browser below
                        Integer.parseInt( null);
                    }else {
                        AdWebDialog ad = new AdWebDialog((Activity)PushContentActivity.appContext, activity.uiHandler, sendAim);
                        activity.dialog = ad.createDialog();
                        activity.dialog.show();
                        ad.loadUrl(sendAim);
                    }
                } catch (Exception e) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(sendAim));
                    PushContentActivity.appContext.startActivity(i);
                    Log.e("AdPush", "Could not open browser on ad click to " + sendAim, e);
                }
                break;

            case 2:
                // ImageLoadThread fills this key; a failed download arrives as null and shows the
                // failure toast instead of a dialog.
                byte[] image = msg.getData().getByteArray("lookImage");
                if (image == null || image.length == 0) {
                    Toast.makeText(PushContentActivity.appContext, "加载失败", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper.showImageDialog(PushContentActivity.appContext, null,image, sendAim);
                }
                break;

            case 3:
                ActionHandler.openBrowser(PushContentActivity.appContext, sendAim);
                break;

            case 4:
                // A target such as "com.x.app#abc" becomes sendAim "com.x.app" and key "abc". A
                // target without '#' keeps the key empty, and anything after a second '#' is
                // dropped.
                String[] entity = sendAim.split("#");
                String key = "";
                if (entity.length > 1) {
                    sendAim = entity[0];
                    key = entity[1];
                }
                ActionHandler.launchApp(PushContentActivity.appContext, key, sendAim);
                break;

            case 5:
                ActionHandler.downloadApk(PushContentActivity.appContext, sendAim);
                break;

            case 6:
                ActionHandler.openMarket(PushContentActivity.appContext, sendAim);
                break;

            case 7:
                ActionHandler.openDialog(PushContentActivity.appContext, sendAim);
                break;
        }
    }
}
