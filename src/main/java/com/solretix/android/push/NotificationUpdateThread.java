/*
 * Builds and posts an ad notification on a background thread. It downloads the ad icon into the
 * holder's RemoteViews, replaces any earlier notification for the same ad, and then passes the ad
 * on through sendAdMessage. The randomId and requestCode counters it advances belong to the shared
 * PushNotifier.
 */
package com.solretix.android.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solretix.android.push.util.PushHelper;

class NotificationUpdateThread extends Thread {
    final PushNotifier holder;
    final AdInfo ad;

    NotificationUpdateThread(PushNotifier pushNotifier, AdInfo ad) {
        this.holder = pushNotifier;
        this.ad = ad;
    }

    @Override
    public void run() {
        byte[] imageFile = PushHelper.downloadFile(holder.context,
                this.ad.getIconUrl(), true);
        Bitmap icon = null;
        if (imageFile != null) {
            icon = BitmapFactory.decodeByteArray(imageFile, 0,
                    imageFile.length);

            // Style "2" puts the icon in the pure-image view; a failed download falls back to the
            // large icon resource in the normal view.
            if ("2".equals(ad.getStyle())) {
                holder.remoteViews.setImageViewBitmap(
                        holder.pureImageViewId, icon);
            } else {
                holder.remoteViews.setImageViewBitmap(
                        holder.imageViewId, icon);
            }
        } else {
            holder.remoteViews.setImageViewResource(
                    holder.imageViewId, holder.largeIconId);

        }

        try {
            int oldId = AdStorage.getNotifyId(holder.context, this.ad.getAdId());
            // A stored id of 0 or less means there was no earlier notification; otherwise the
            // earlier one is cancelled, so each ad shows only once.
            if (oldId > 0) {
                Logger.logInfo("debug",
                        "cancel old push id is" + oldId);
                holder.notificationManager.cancel(oldId);
                AdStorage.removeNotifyId(holder.context, this.ad.getAdId());
            }

            // The pre-incremented randomId becomes the new notification id and is saved in storage
            // and on the ad, so the next cancel can find it.
            holder.notificationManager.notify(++holder.randomId, holder.notification);
            AdStorage.saveNotifyId(holder.context,this.ad.getAdId(), holder.randomId);
            this.ad.setNotifyId(holder.randomId);
            holder.requestCode++;
            holder.sendAdMessage(this.ad);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
