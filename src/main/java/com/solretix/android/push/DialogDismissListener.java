/*
 * Frees the image a push dialog showed once that dialog is dismissed, using the view and bitmap
 * that DialogHelper holds in static fields.
 */
package com.solretix.android.push;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.solretix.android.push.gif.GifView;

/**
 * Dialog dismiss listener, for image release<br>
 * 弹出对话框消失的监听器，用于主动释放图片等
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final String fileName;

	DialogDismissListener(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("dismiss dialog");
		// The check ignores case and surrounding spaces, so " Photo.GIF " takes the GifView
		// branch.
		if (fileName.toLowerCase().trim().endsWith("gif")) {
			if (DialogHelper.view != null) {
				((GifView) DialogHelper.view).release();
			}
		} else {
			ImageView view = (ImageView) DialogHelper.view;
			view.setImageBitmap(null);
			if (DialogHelper.bitmap != null)
				DialogHelper.bitmap.recycle();
		}

	}

}
