package com.solretix.android.adwall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Loads ad images into their views in the background (through the picture cache of
 * DeviceInfo.downloadBytes); the view keeps its default image until the download is there.
 */
public class ImageViewUtil extends AsyncTask<AdImage, Void, AdImage[]> {

	private static Bitmap defaultIcon;
	private static Bitmap defaultBigImage;

	private static Bitmap loadBitmap(Context context, String name) {
		return BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}

	public static Drawable getDefaultIcon(Context context) {
		if (defaultIcon == null) {
			defaultIcon = loadBitmap(context, "solretix_apklogo");
		}
		return new BitmapDrawable(context.getResources(), defaultIcon);
	}

	public static Drawable getDefaultBigImage(Context context) {
		if (defaultBigImage == null) {
			defaultBigImage = loadBitmap(context, "solretix_default_full");
		}
		return new BitmapDrawable(context.getResources(), defaultBigImage);
	}

	public static Drawable getPlaceholderDrawable(Context context) {
		return getDefaultIcon(context);
	}

	public static Drawable getLoadingDrawable(Context context) {
		return getDefaultBigImage(context);
	}

	/**
	 * Whether the bitmap is one of the default images, which all views share.
	 */
	static boolean isDefault(Bitmap bitmap) {
		return bitmap == defaultIcon || bitmap == defaultBigImage;
	}

	public static void prepareImageView(ImageView view) {
		ImageUtil.recycleImage(view);
	}

	public static void finishImageView(ImageView view) {
		view.setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(300);
		view.startAnimation(fadeIn);
	}

	public static void animateIn(ImageView view) {
		finishImageView(view);
	}

	@Override
	protected AdImage[] doInBackground(AdImage... images) {
		for (AdImage image : images) {
			byte[] data = DeviceInfo.downloadBytes(image.context, image.name, true);
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				image.drawable = new BitmapDrawable(image.context.getResources(), bitmap);
			}
		}
		return images;
	}

	@Override
	protected void onPostExecute(AdImage[] images) {
		for (AdImage image : images) {
			ImageView view = (ImageView) image.viewRef.get();
			if (view != null && image.drawable != null) {
				view.setImageDrawable(image.drawable);
				finishImageView(view);
			}
		}
	}
}
