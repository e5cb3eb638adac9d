/*
 * Subclass of the alert SDK's GifView whose setGifBytes and setShowDimension pass straight to
 * setGifData and setFixedSize.
 */
package com.solretix.android.banner.gif;

import android.content.Context;

/**
 * The banner's GIF view: the alert SDK's GifView under the names the banner code uses.
 */
public class GifView extends com.solretix.android.alert.gif.GifView {

	public GifView(Context context) {
		super(context);
	}

	public void setGifBytes(byte[] data) {
		setGifData(data);
	}

	public void setShowDimension(int width, int height) {
		setFixedSize(width, height);
	}
}
