package com.solretix.android.push;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * An image to load into a view: ImageLoadTask fills drawable from url.
 */
class ImageRequest {
	final String url;
	final WeakReference viewRef;
	final Context context;
	final boolean fullSize;
	int viewHash;
	Drawable drawable;

	ImageRequest(String url, View view, boolean fullSize) {
		this.url = url;
		this.viewRef = new WeakReference(view);
		this.context = view.getContext();
		this.fullSize = fullSize;
	}
}
