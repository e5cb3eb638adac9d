package com.solretix.android.push;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.solretix.android.push.gif.GifView;

/**
 * Shows a downloaded image (a GIF animates) in a dialog; DialogDismissListener frees it.
 */
class DialogHelper {
	static View view;
	static Bitmap bitmap;

	static void showImageDialog(Context context, Handler handler, byte[] data, String url) {
		if (url.toLowerCase().trim().endsWith("gif")) {
			GifView gif = new GifView(context);
			gif.setGifData(data);
			view = gif;
		} else {
			ImageView image = new ImageView(context);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			image.setImageBitmap(bitmap);
			view = image;
		}
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setPositiveButton("关闭", null).create();
		dialog.setOnDismissListener(new DialogDismissListener(url));
		dialog.show();
	}
}
