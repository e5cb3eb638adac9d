/*
 * Shows a clicked ad's downloaded picture in a translucent full-screen dialog. A url ending in gif
 * gets a GIF view; anything else is decoded into a bitmap view. Dialog, view and bitmap live in
 * static fields, so each call replaces the references from the previous one. Tapping the view
 * closes the dialog, and the dismiss listener receives the url.
 */
package com.solretix.android.banner.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

/**
 * The image dialog of a click that shows a picture; a tap on the picture closes it.
 */
class AdDialogHolder {
	static Dialog dialog;
	static View view;
	static Bitmap bitmap;

	static void showImage(Context context, Handler handler, byte[] image, String url) {
		// The suffix check is case-insensitive after trimming, so "x.GIF " also takes the GIF
		// path. decodeByteArray returns null for bytes it cannot decode.
		if (url.toLowerCase().trim().endsWith("gif")) {
			view = AdViewFactory.createGifView(context, image);
		} else {
			bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			view = AdViewFactory.createImageView(context, bitmap);
		}
		view.setOnClickListener(new CloseClickListener());
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogDismissListener(url));
		dialog.show();
	}
}
