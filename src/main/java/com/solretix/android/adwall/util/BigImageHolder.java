package com.solretix.android.adwall.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The view (a GifView or an ImageView) and the bitmap of the open "view big image" dialog, set by
 * ImageUtil.saveImage and released by ImageDismissListener when the dialog closes.
 */
public class BigImageHolder {

	static View currentView;

	static Bitmap currentBitmap;
}
