/*
 * Loads images and XML from the app's assets under winads/alert/. loadScaledDrawable chains
 * loadBitmap and toDrawable, which reads the screen density once into a static field and scales
 * against 240 dpi. A missing bitmap becomes a blank 480×50 placeholder, while a missing drawable
 * or XML file yields null.
 */
package com.solretix.android.alert.utill;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资源文件操作
 */
public class AssetImageLoader {
	private static int screenDensity;
	static String assetDir = "winads/alert/";

	public static Drawable toDrawable(Context ctx, Bitmap bitmap) {
		// Zero means the density has not been read yet; it is fetched once from the default
		// display and then reused.
		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) ctx
					.getSystemService("window");
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);

		// 以240dpi为基准缩放
		float mult = 1.0F * screenDensity / 240;
		// For example, at 320 dpi mult is 320/240 ≈ 1.333, so the target density is (int)(320 ×
		// 1.333) = 426. At 240 dpi it stays 240.
		drawable.setTargetDensity((int) (screenDensity * mult));
		return drawable;
	}

	public static Drawable loadDrawable(Context ctx, String fileName) {
		Drawable d = null;
		try {
			InputStream in = ctx.getAssets().open(assetDir + fileName);
			d = Drawable.createFromStream(in, fileName);
			if ((d instanceof BitmapDrawable))
				((BitmapDrawable) d).setTargetDensity(ctx.getResources()
						.getDisplayMetrics());
			else if ((d instanceof NinePatchDrawable))
				((NinePatchDrawable) d).setTargetDensity(ctx.getResources()
						.getDisplayMetrics());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static Bitmap loadBitmap(Context ctx, String fileName) {
		Bitmap bitmap;
		try {
			InputStream in = ctx.getAssets().open(assetDir + fileName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// On an IOException a blank RGB_565 bitmap stands in, so a missing file still produces
			// a bitmap.
			bitmap = Bitmap.createBitmap(480, 50, Bitmap.Config.RGB_565);
		}
		return bitmap;
	}

	public static Drawable loadScaledDrawable(Context ctx, String fileName) {
		Bitmap bmp = loadBitmap(ctx, fileName);

		return toDrawable(ctx, bmp);
	}

	public static XmlResourceParser openXmlParser(Context ctx, String fileName) {
		XmlResourceParser parser = null;
		try {
			// The parser path needs the extra assets/ prefix; any IOException leaves the parser
			// null.
			parser = ctx.getAssets().openXmlResourceParser(
					"assets/" + assetDir + fileName);
		} catch (IOException e) {
		}
		return parser;
	}
}
