package com.solretix.android.adwall.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

import com.solretix.android.adwall.gif.GifView;

public class ImageUtil {

	/**
	 * Shows an ad's big image ("查看大图") in a dialog, a new one when none is given: a GifView
	 * when the address ends in "gif", else an ImageView. Closing the dialog releases the image.
	 */
	public static void saveImage(Context context, Dialog dialog, byte[] data, String url) {
		if (dialog == null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (url.toLowerCase().trim().endsWith("gif")) {
			GifView gif = new GifView(context);
			gif.setGifData(data);
			BigImageHolder.currentView = gif;
			BigImageHolder.currentBitmap = null;
		} else {
			ImageView image = new ImageView(context);
			BigImageHolder.currentBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			image.setImageBitmap(BigImageHolder.currentBitmap);
			BigImageHolder.currentView = image;
		}
		dialog.setContentView(BigImageHolder.currentView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new ImageDismissListener(url));
		dialog.show();
	}

	/**
	 * Frees the downloaded bitmap that the view shows; the shared default images stay.
	 */
	public static void recycleImage(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !ImageViewUtil.isDefault(bitmap)) {
				view.setImageBitmap(null);
				bitmap.recycle();
			}
		}
	}
}
