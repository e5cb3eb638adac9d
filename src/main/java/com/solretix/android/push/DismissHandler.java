/*
 * Closes the web dialog that AdClickHandler stored on the activity when a message with what 5
 * arrives, and ignores every other message; that dialog must already exist.
 */
package com.solretix.android.push;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final PushContentActivity activity;
    DismissHandler(PushContentActivity pushContentActivity) {
        this.activity = pushContentActivity;
    }

    @Override
    public void handleMessage(Message msg){
        switch (msg.what) {
            case 5:
                activity.dialog.dismiss();
                break;
        }
    }
}
