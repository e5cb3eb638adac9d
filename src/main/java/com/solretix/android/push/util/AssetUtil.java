package com.solretix.android.push.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

	// the push SDK's images in the assets
	static String assetDir = "winads/push/";

	public static Drawable loadDrawable(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(assetDir + name);
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
}
