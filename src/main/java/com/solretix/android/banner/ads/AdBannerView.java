/*
 * Builds a RelativeLayout banner from one ad record and turns touch, trackball and key input into
 * clicks. setupAd loads the picture and close images from the on-disk cache or through Utilities,
 * then adds a GifView or ImageView with id 1, text views to its right and, in some cases, the
 * close image. setPressed adds or removes a shadow overlay while the view is held. handleClick
 * either sends the ad to the click handler or toggles the overlay and close image, with
 * pressedFlag keeping the toggled state. onSizeChanged draws the rounded background, focus, shadow
 * and border bitmaps at the view's size, and releaseResources recycles every bitmap the view
 * holds.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.banner.gif.GifView;
import com.solretix.android.banner.utill.DensityUtil;
import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Banner view that displays an ad and forwards clicks to a handler.
 */
class AdBannerView extends RelativeLayout {

	/**
	 * Set only by setupAd; handleClick reads its prompt and style type, and sendAdInfo puts it
	 * into the message bundle.
	 */
	private AdData adInfo;
	/* Drawables for the different states. */
	private BitmapDrawable shadowDrawable;// 半透明阴影
	/**
	 * These drawables are built by onSizeChanged at the view's size and stay null until the first
	 * non-zero size; onFocusChanged swaps normal and focus in as the background.
	 */
	private BitmapDrawable normalDrawable;
	private BitmapDrawable focusDrawable;
	private BitmapDrawable pressedDrawable;
	/**
	 * overlayView shows the shadow bitmap and is added or removed only by setPressed and
	 * handleClick, with overlayShown tracking whether it is attached.
	 */
	private ImageView overlayView, borderView;
	/**
	 * Receives an empty message with what 1 from setupAd when the ad size is "200008".
	 */
	private Handler statusHandler;
	
	
	/* Alpha, [0,255]. */
	private int alpha = 255;
	/* Color information. */
	private int backgroundColor = Color.TRANSPARENT;
	/**
	 * The setters force these to be opaque, and the text views pick them up at creation or when a
	 * setter runs.
	 */
	private int nameColor = Color.WHITE, descColor = Color.WHITE;

	/* Handle the ad click. */
	Handler clickHandler;
	/**
	 * Reset to false by setupAd; while it is true, setPressed(true) does nothing, but a release
	 * still goes through.
	 */
	private boolean clickDisabled;
	/**
	 * Toggled by handleClick in its overlay branch; while it is true, setPressed(false) leaves the
	 * overlay attached.
	 */
	boolean pressedFlag = false;
	boolean overlayShown = false;

	/**
	 * Shared by the name and description views.
	 */
	private static final Typeface boldTypeface = Typeface.create(
			Typeface.SANS_SERIF, Typeface.BOLD);
	// GIF 控件
	protected GifView gifView;
	Context context;
	protected ImageView closeImageView, bannerImageView;
	protected TextView nameView;
	protected TextView descView;
	/**
	 * Starts at 8 and is then recomputed from the banner and image heights when an image is shown.
	 */
	private int imageMargin;
	private Bitmap closeBitmap, bannerBitmap;

	/**
	 * handler receives the click message from sendAdInfo, and sHandler receives the status message
	 * sent during setup.
	 */
	public AdBannerView(AdData ad, Context context, Handler handler, Handler sHandler) {
		super(context);
		this.setClickHandler(handler);
		this.context = context;
		this.statusHandler = sHandler;
		setupAd(ad, context, null, 0);
	}

	/**
	 * Draws a 2 px white anti-aliased outline of the rounded rectangle on a transparent bitmap of
	 * the rect's size.
	 */
	private static BitmapDrawable createBorderDrawable(Rect rect) {
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		canvas.drawPath(createRoundRectPath(rect), paint);

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Fills the rounded rectangle on a bitmap of the rect's size and returns null if any Throwable
	 * is raised, such as running out of memory while allocating.
	 */
	private BitmapDrawable createFilledDrawable(Rect rect, int backgroundColor,
			int alpha) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(backgroundColor);
			// setAlpha comes after setColor, so it replaces whatever alpha the color carried.
			paint.setAlpha(alpha);
			paint.setAntiAlias(true);
			canvas.drawPath(createRoundRectPath(rect), paint);
			return new BitmapDrawable(bitmap);
		} catch (Throwable t) {
			return null;
		}
	}
	
	
	
	
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Recycles the bitmap but leaves the drawable pointing at it, so releaseResources clears each
	 * field before calling this.
	 */
	private void recycleDrawable(BitmapDrawable bitmapDrawable) {
		if (bitmapDrawable != null) {
			Bitmap b = bitmapDrawable.getBitmap();
			if (b != null) {
				b.recycle();
			}
		}
	}

	/**
	 * Clears the drawables first so that onSizeChanged rebuilds them, then adds the child views in
	 * order: image, name, description, close image.
	 */
	@SuppressWarnings("deprecation")
	private void setupAd(AdData ad, Context context, AttributeSet attrs,
			int defStyle) {

		// Save the ad info.
		adInfo = ad;
		normalDrawable = null;
		focusDrawable = null;
		shadowDrawable = null;
		clickDisabled = false;

		if (adInfo != null) {
			// This size also clears the "newad" entry in the "winadparams" preferences.
			if ("200008".equals(ad.getAdSize())) {
				statusHandler.sendEmptyMessage(1);
				Utilities.saveString(context, "winadparams", "newad", "");
			}
			setFocusable(true);
			setClickable(true);

			// Determine the ad image source.
			byte[] adImageBytes = null;
			String adImageUrl = ad.getPicUrl();
			// The cache is tried first, and Utilities loads the image only when the cache yields
			// nothing.
			if (StringChecker.isNotEmpty(adImageUrl)) {
				adImageBytes = loadCachedImage(adImageUrl);
				if (adImageBytes == null)
					adImageBytes = Utilities.loadImageBytes(context, adImageUrl, true);
			}
			// The banner itself is the parent layout.
			RelativeLayout parentLayout = this;
			imageMargin = 8;
			// With adHeight at 100 px and density 2, textHeight is 54 and textMargin is (100 - 54)
			// / 5 = 9.
			int adHeight = DensityUtil.dpToPx(context, 50);// 默认高度
			float density = context.getResources().getDisplayMetrics().density;
			int textHeight = (int) (27 * density);
			int textMargin = (adHeight - textHeight) / 5;
			// Add an image to the parent layout.
			if (adImageBytes != null) {
				int imageWidth, imageHeight;
				// For style "2" the image spans the width at the full banner height; otherwise it
				// is a 40 dp square.
				if("2".equals(ad.getStyleType())){
					imageWidth = LayoutParams.FILL_PARENT;
					imageHeight = adHeight;
				}else{
				imageWidth = DensityUtil.dpToPx(context, 40);
				imageHeight = DensityUtil.dpToPx(context, 40);
				}
				// For style "2" this gives 0; for a 40 dp square at density 2 it gives (100 - 80)
				// / 2 = 10.
				imageMargin = (adHeight - imageHeight) / 2;
				bannerImageView = null;
				gifView = null;

				// Determine if it's a gif or bitmap.
				if (adImageUrl.indexOf(".gif") > 0) {
					gifView = new GifView(context);
					gifView.setGifBytes(adImageBytes);
					RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
							imageWidth, imageHeight);
					imageViewParams.setMargins(imageMargin, imageMargin,
							imageMargin, imageMargin);
					gifView.setLayoutParams(imageViewParams);
					gifView.setId(1);
					gifView.setShowDimension(imageWidth, imageHeight);
					parentLayout.addView(gifView);
				} else {
					// decodeByteArray returns null for bytes it cannot decode, which leaves the
					// ImageView empty.
					bannerBitmap = BitmapFactory.decodeByteArray(adImageBytes, 0,
							adImageBytes.length);
					bannerImageView = new ImageView(context);
					bannerImageView.setImageBitmap(bannerBitmap);
					RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
							imageWidth, imageHeight);
					imageViewParams.setMargins(imageMargin, imageMargin,
							imageMargin, imageMargin);
					bannerImageView.setLayoutParams(imageViewParams);
					bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Set an ID so the rest of the elements can reference
					// this view.
					bannerImageView.setId(1);
					parentLayout.addView(bannerImageView);
				}				
			}
			// Name and description views are built only for styles other than "2".
			if(!"2".equals(ad.getStyleType())){
			// Add the name.
			nameView = new TextView(context);
			nameView.setText(ad.getName());
			nameView.setTypeface(boldTypeface);
			nameView.setTextColor(nameColor);
			nameView.setTextSize(15);
			nameView.setId(2);
			nameView.setGravity(Gravity.LEFT | Gravity.TOP);
			RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Align the text vertically, to the right of the image.

			if (adImageBytes != null)
				nameViewParams.addRule(RelativeLayout.RIGHT_OF, 1);

			nameViewParams.setMargins(DensityUtil.dpToPx(context, 2),
					textMargin, 0, 0);
			nameView.setLayoutParams(nameViewParams);
			parentLayout.addView(nameView);

			// Add the description.
			descView = new TextView(context);
			descView.setText(ad.getText());
			descView.setTypeface(boldTypeface);
			descView.setTextColor(descColor);
			descView.setTextSize(12);
			descView.setId(2);
			descView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			// Keeps the description on one line instead of wrapping it.
			descView.setHorizontallyScrolling(true);
			// Align the text below the image, to the right of the image.
			RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			if (adImageBytes != null) {
				descViewParams.addRule(RelativeLayout.RIGHT_OF, 1);
			}
			// The 65 dp right margin matches the close image's width, so the text stops before
			// that area.
			descViewParams.setMargins(DensityUtil.dpToPx(context, 2), 0,
					DensityUtil.dpToPx(context, 65),
					textMargin);
			descView.setLayoutParams(descViewParams);
			parentLayout.addView(descView);
			}
		}

		// 关闭按钮
		closeImageView = null;
		byte[] closeImageBytes = null;
		// The close image comes from the click picture URL and uses the same cache-then-load order
		// as the ad image.
		String closeImageUrl = ad.getClickPicUrl();
		if (StringChecker.isNotEmpty(closeImageUrl)) {
			closeImageBytes = loadCachedImage(closeImageUrl);
			if (closeImageBytes == null)
				closeImageBytes = Utilities.loadImageBytes(context, closeImageUrl, true);
		}
		if (closeImageBytes != null) {
			closeBitmap = BitmapFactory.decodeByteArray(closeImageBytes, 0,
					closeImageBytes.length);
			closeImageView = new ImageView(context);
			closeImageView.setImageBitmap(closeBitmap);
			closeImageView.setScaleType(ImageView.ScaleType.FIT_END);
			RelativeLayout.LayoutParams clLayoutParams = new RelativeLayout.LayoutParams(
					DensityUtil.dpToPx(context, 65),
					DensityUtil.dpToPx(context, 50));
			clLayoutParams.addRule(ALIGN_PARENT_RIGHT, 1);
			closeImageView.setLayoutParams(clLayoutParams);
			closeImageView.setPressed(false);
			closeImageView.setClickable(false);
			// Touches on the close image go to AdTouchListener with this view and the ad.
			closeImageView.setOnTouchListener(new AdTouchListener(this,ad));
		}

		// The close image is attached at setup only when prompt is "0" and the style is not "2";
		// otherwise handleClick attaches it on the first click.
		if (("0").equals(ad.getPrompt())){
			if(!"2".equals(ad.getStyleType()) && closeImageView != null)
			addView(closeImageView);
		}

		// The overlay is created here but attached only by setPressed or handleClick, and its
		// bitmap is set in onSizeChanged.
		overlayView = new ImageView(context);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, 320),
				DensityUtil.dpToPx(context, 50));

		overlayView.setLayoutParams(overlayParams);
		borderView = new ImageView(context);
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, 320),
				DensityUtil.dpToPx(context, 50));
		overlayView.setLayoutParams(borderParams);

	}

	/**
	 * Recycles a BitmapDrawable found as an ImageView's drawable or a TextView's background, then
	 * clears it from the view so the recycled bitmap is not drawn; returns true only in that case.
	 */
	public static boolean recycleViewBitmap(View v) {
		Drawable d = null;
		if (v instanceof ImageView) {
			d = ((ImageView) v).getDrawable();
		} else if (v instanceof TextView) {
			d = ((TextView) v).getBackground();
		}

		if (d instanceof BitmapDrawable) {
			recycleBitmap(((BitmapDrawable) d).getBitmap());
			if (v instanceof ImageView) {
				((ImageView) v).setImageBitmap(null);
			} else if (v instanceof TextView) {
				((TextView) v).setBackgroundDrawable(null);
			}
			return true;
		}

		return false;
	}

	/* Drawable creation. */
	private BitmapDrawable createShadowDrawable(Rect rect) {
		// Draws a grey rounded rectangle at alpha 200 out of 255 over the whole view, or returns
		// null if the bitmap cannot be made.
		try {
			Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The color carries no alpha byte, so the setAlpha call that follows is what makes the
			// shadow visible.
			paint.setColor(0x6A6A6A);// 灰色
			paint.setAlpha(200);
			canvas.drawPath(createRoundRectPath(rect), paint);
			return new BitmapDrawable(bitmap);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Uses a corner radius of 6 px on both axes; the background, focus, shadow and border bitmaps
	 * all share this shape.
	 */
	private static Path createRoundRectPath(Rect rect) {
		Path path = new Path();
		RectF fRect = new RectF(rect);
		// 圆角矩形
		path.addRoundRect(fRect, 6, 6, Path.Direction.CW);
		return path;
	}

	/* Handle the ad clicking. */
	protected void handleClick() {
		// When prompt is "0" or the style is "2", a click reports the ad. Otherwise the first
		// click attaches the overlay and close image, and the next click removes them.
		if ("0".equals(adInfo.getPrompt()) ||"2".equals(adInfo.getStyleType()) ){
			sendAdInfo(this.clickHandler);			
		}else {
			if(!pressedFlag){
				if (!overlayShown) {
					addView(overlayView);
					overlayShown = true;
				}
				// The close image is removed before it is added again, so it is never added while
				// it already has a parent, which addView would reject.
				removeView(closeImageView);
				if (closeImageView != null)
					addView(closeImageView);
				pressedFlag=true;
			}else {
				removeView(closeImageView);
				pressedFlag=false;
				if (overlayShown) {
					removeView(overlayView);
					overlayShown = false;
				}
			}
		}
	}

	/**
	 * A zero argument keeps the current color; any other value is made opaque, so 0x00FF00 becomes
	 * 0xFF00FF00.
	 */
	public void setNameColor(int nameColor) {
		if (nameColor != 0)
			this.nameColor = (0xff << 24) | nameColor;
		if (nameView != null)
			nameView.setTextColor(this.nameColor);
		postInvalidate();
	}

	protected void setClickHandler(Handler clickHandler) {
		this.clickHandler = clickHandler;
	}

	/**
	 * Returns the cached file's bytes, read in 1024-byte chunks, or null when there is no file or
	 * the read fails.
	 */
	byte[] loadCachedImage(String url) {
		byte[] body = null;
		File f = null;
		try {
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			// The cache name is the last path segment up to its first dot plus ".solreTix", so
			// ".../banner.v2.png" becomes "banner.solreTix". A segment without a dot throws, and the
			// method returns null so the caller loads from the network.
			String name = fileName.substring(0, fileName.indexOf(".")) + ".solreTix";
			f = new File(Utilities.getCacheFile(name).getAbsolutePath());
			if (f.exists()) {
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				InputStream inStream = new FileInputStream(f);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inStream.read(buffer)) > 0) {
					outSteam.write(buffer, 0, len);
					outSteam.flush();
				}
				body = outSteam.toByteArray();
				outSteam.close();
				inStream.close();
			}
		} catch (Exception e) {
			// A file that failed to read is deleted, so later calls load the image again instead
			// of reading it; when the name step throws, f is still null and nothing is deleted.
			if (f != null && f.exists()) {
				f.delete();
			}
		}
		return body;
	}

	/**
	 * Recycles the child views' bitmaps, releases the GIF, then recycles the bitmap fields and
	 * drawables, setting each to null first; an exception stops the remaining steps and is not
	 * rethrown.
	 */
	void releaseResources() {
		try {
			if (adInfo != null) {
			}
			if (bannerImageView != null)
				recycleViewBitmap(bannerImageView);
			if (closeImageView != null)
				recycleViewBitmap(closeImageView);
			if (gifView != null)
				gifView.release();
			if (closeBitmap != null) {
				closeBitmap.recycle();
				closeBitmap = null;
			}
			if (bannerBitmap != null) {
				bannerBitmap.recycle();
				bannerBitmap = null;
			}
			if (normalDrawable != null) {
				BitmapDrawable d = normalDrawable;
				normalDrawable = null;
				recycleDrawable(d);
			}
			if (focusDrawable != null) {
				BitmapDrawable d = focusDrawable;
				focusDrawable = null;
				recycleDrawable(d);
			}
			if (shadowDrawable != null) {
				BitmapDrawable d = shadowDrawable;
				shadowDrawable = null;
				recycleDrawable(d);
			}
			if (pressedDrawable != null) {
				BitmapDrawable d = pressedDrawable;
				pressedDrawable = null;
				recycleDrawable(d);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A zero argument keeps the current color; any other value is forced opaque before being
	 * applied to the description view, if it exists.
	 */
	public void setDescColor(int descColor) {
		if (descColor != 0)
			this.descColor = (0xff << 24) | descColor;
		if (descView != null)
			descView.setTextColor(this.descColor);
		postInvalidate();
	}

	/**
	 * The message keeps what at 0, and the receiver finds the ad in its bundle under "adInfo".
	 */
	public void sendAdInfo(Handler clickHandler) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("adInfo", this.adInfo);
		msg.setData(b);
		clickHandler.sendMessage(msg);
	}

	/**
	 * Takes 0 to 255; it is stored only and takes effect when onSizeChanged next builds the
	 * background drawables.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/* Interrupt the click and trackball events. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Press state follows the finger. Moving outside 0..width by 0..height releases the press,
		// so a gesture that slides off the banner does not click. The event still reaches the
		// children afterwards.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			// The event's coordinates are the view's own, so the bounds are too.
			int left = 0;
			int top = 0;
			int right = getWidth();
			int bottom = getHeight();
			if (x < left || x > right || y < top || y > bottom) {
				setPressed(false);
			} else {
				setPressed(true);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (isPressed()) {
				handleClick();
			}
			setPressed(false);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// A trackball release counts as a click only while the view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (hasFocus()) {
				handleClick();
			}
			setPressed(false);
		}

		return super.onTrackballEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Before the first non-zero size both drawables are null, so this clears the background.
		if (gainFocus) {
			setBackgroundDrawable(focusDrawable);
		} else {
			setBackgroundDrawable(normalDrawable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the center and enter keys press the view.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			setPressed(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			handleClick();
		}
		// Any key release clears the pressed state, but only center or enter clicks.
		setPressed(false);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are skipped because a bitmap needs positive dimensions. Each new size redraws
		// all four bitmaps and attaches the border view again.
		super.onSizeChanged(w, h, oldw, oldh);

		// Ignore 0 sizes.
		if (w == 0 || h == 0) {
			return;
		}

		// Setup the normal, focus, and pressed background.
		Rect bounds = new Rect(0, 0, w, h);

		normalDrawable = createFilledDrawable(bounds, backgroundColor, alpha);
		focusDrawable = createFilledDrawable(bounds, Color.TRANSPARENT, alpha);
		shadowDrawable = createShadowDrawable(bounds);
		overlayView.setImageBitmap(shadowDrawable.getBitmap());
		// A border view that is already attached is replaced by a new one, so addView does not
		// receive a view that has a parent.
		if (borderView.getParent() != null) {
			borderView = new ImageView(context);
		}
		pressedDrawable = createBorderDrawable(bounds);
		borderView.setImageBitmap(pressedDrawable.getBitmap());
		addView(borderView);
		setBackgroundDrawable(this.normalDrawable);
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Only stores the color, which is used at the next onSizeChanged; zero keeps the previous
		// value, and the View's own background is left unchanged.
		if (backgroundColor != 0)
			this.backgroundColor = backgroundColor;
	}

	@Override
	public void setPressed(boolean pressed) {
		// Ignore presses while clicking is disabled.
		if (pressed && clickDisabled) {
			return;
		}

		// Show/hide the overlay.
		if (isPressed() != pressed) {
			if (pressed) {
				if (!overlayShown) {
					addView(overlayView);
					overlayShown = true;
				}
			} else {
				if (overlayShown && !pressedFlag) {
					removeView(overlayView);
					overlayShown = false;
				}
			}

			super.setPressed(pressed);
		}
	}

}
