package com.solretix.android.adwall.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetDrawables {
	
	//图片的存放路径
	static String assetDir = "winads/wall/";

	//从assets目录里加载图片
	public static Drawable loadAssetDrawable(Context context, String name) throws IOException {
		InputStream bitmapIS = null;
		bitmapIS = context.getAssets().open(assetDir + name);
		return Drawable.createFromStream(bitmapIS, name);
	}
}
