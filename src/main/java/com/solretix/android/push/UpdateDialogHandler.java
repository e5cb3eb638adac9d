/*
 * Shows an update prompt for the app. msg.obj must be a Context that can host a dialog, and the
 * data bundle supplies versionName, oldVersion and appUrl. The positive button passes appUrl and
 * the app's label to DownloadClickListener, and the negative button only closes the dialog.
 */
package com.solretix.android.push;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UpdateDialogHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        Context context = (Context) msg.obj;
        Bundle bundle = msg.getData();
        String versionName = bundle.getString("versionName");
        String oldVersion = bundle.getString("oldVersion");
        String appUrl = bundle.getString("appUrl");

        String appName = context.getApplicationInfo().loadLabel(
                context.getPackageManager()).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String message = "";
        // An empty versionName gives the generic prompt; a missing key throws, so the sender must
        // always include it.
        if (versionName.equals("")) {
            message = "检测到有新版本发布，是否更新？";

        } else {
            message = "检测到有新版本" + versionName + "发布，当前版本" + oldVersion
                    + ",是否更新？";
        }
        builder.setTitle("更新提示").setMessage(message)
                .setPositiveButton("更新",
                        new DownloadClickListener(this, context, appUrl, appName))
                .setNegativeButton("取消", null).create();
        builder.show();
    }

}
