package com.solretix.android.push.gif;

import android.content.Context;

/**
 * The push SDK's GIF view: the shared GifView under the name push's callers use.
 */
public class GifView extends com.solretix.android.alert.gif.GifView {

	public GifView(Context context) {
		super(context);
	}
}
