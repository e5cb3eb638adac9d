package com.solretix.android.adwall.util;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.solretix.android.adwall.gif.GifView;

final class ImageDismissListener implements DialogInterface.OnDismissListener {

    final String fileName;

    ImageDismissListener(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        System.out.println("dismiss dialog");
        if (fileName.toLowerCase().trim().endsWith("gif")) {
            if (BigImageHolder.currentView != null) {
            	GifView gif = (GifView) BigImageHolder.currentView;
                gif.release();
            }
        } else {
        	ImageView imgView = (ImageView) BigImageHolder.currentView;
            imgView.setImageBitmap(null);
            if (BigImageHolder.currentBitmap != null) {
                BigImageHolder.currentBitmap.recycle();
            }
        }
    }
}
