/*
 * Loads a Drawable from the app's assets under winads/banner/, using the file name as the
 * drawable's source name. A missing asset throws IOException.
 */
package com.solretix.android.banner.utill;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class AssetLoader {

	//图片的存放路径
	static String assetDir = "winads/banner/";

	//从assets目录里加载图片
	public static Drawable loadDrawable(Context context, String name) throws IOException {
		return Drawable.createFromStream(context.getAssets().open(assetDir + name), name);
	}
}
