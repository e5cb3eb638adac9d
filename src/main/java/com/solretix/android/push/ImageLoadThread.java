/*
 * Downloads an image off the main thread and keeps the bytes on the activity's imageBytes field.
 * It then sends them to the activity's actionHandler in the caller's prepared message, under the
 * keys that AdClickHandler reads for case 2.
 */
package com.solretix.android.push;

import android.os.Bundle;
import android.os.Message;

import com.solretix.android.push.util.PushHelper;

class ImageLoadThread extends Thread {
    final PushContentActivity activity;
    final String url;
    final Bundle bundle;
    final Message message;

    ImageLoadThread(PushContentActivity pushContentActivity, String url,
                    Bundle bundle, Message message) {
        this.activity = pushContentActivity;
        this.url = url;
        this.bundle = bundle;
        this.message = message;
    }

    @Override
    public void run() {
        activity.imageBytes = PushHelper.downloadFile(PushContentActivity.appContext, url, true);
        // With no handler the bytes stay only on the activity; a null download is still sent and
        // leads to the failure toast.
        if (activity.actionHandler != null) {
            bundle.putByteArray("lookImage", activity.imageBytes);
            bundle.putString("sendAim", url);
            message.setData(bundle);
            activity.actionHandler.sendMessage(message);
        }
    }
}
