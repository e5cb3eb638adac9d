/*
 * Only forwards the context to the parent GifView constructor; everything else is inherited.
 */
package com.solretix.android.adwall.gif;

import android.content.Context;

/**
 * The ad wall's GIF view: the alert SDK's GifView under the package that the wall's code names.
 */
public class GifView extends com.solretix.android.alert.gif.GifView {

	public GifView(Context context) {
		super(context);
	}
}
