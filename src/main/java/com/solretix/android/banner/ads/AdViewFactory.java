package com.solretix.android.banner.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solretix.android.banner.gif.GifView;

class AdViewFactory {
	
	protected static ImageView createImageView(Context context,Bitmap bitmap){
		ImageView imageView = null;
		try {
			imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
			e.printStackTrace();
			imageView = null;
		}
		return imageView;
	}
	protected static GifView createGifView(Context context,byte[] data){
		GifView gifView = null;
		try{
			gifView = new GifView(context);
			gifView.setGifData(data);
		} catch (Exception e) {
			e.printStackTrace();
			gifView = null;
		}
		return gifView;
	}

}
