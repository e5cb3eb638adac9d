/*
 * Builds a clickable ad banner from an AdInfo. The constructor runs setupAd once: it loads the
 * main image and the icon from a cache file or by download, then adds an image or GIF view, two
 * text views and an optional icon view. onSizeChanged draws three bitmap backgrounds (normal,
 * pressed, focused) once the size is known. setPressed, onFocusChanged and the touch, trackball
 * and key handlers switch between those backgrounds. A click goes through handleClick, which
 * either sends the AdInfo straight to dismissHandler or animates the picture and posts a
 * DismissTask that sends it 500 ms later; release recycles the bitmaps and stops the GIF.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.alert.gif.GifView;
import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.DpUtil;
import com.solretix.android.alert.utill.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

class AdBannerView extends RelativeLayout implements Animation.AnimationListener
{
	/**
	 * One shared bold typeface, used by both text views.
	 */
	private final static Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	/**
	 * Defaults to 200. It is passed to createBackground in the alpha position, so it sets the
	 * opacity of the base fill rather than any corner.
	 */
	private int cornerRadius;
	/**
	 * Fill colour of the normal background; it only takes effect the next time onSizeChanged
	 * rebuilds the backgrounds.
	 */
	private int backgroundColor;
	/**
	 * ARGB text colour; the constructor sets -1, which is opaque white.
	 */
	private int textColor;
	protected TextView subtitleView;
	protected TextView titleView;
	protected TextView hintView;
	protected ImageView iconView;
	protected GifView gifView;
	protected ImageView imageView;
	/**
	 * These three backgrounds stay null until onSizeChanged first sees a non-zero size, so focus
	 * or press changes before layout set a null background.
	 */
	private BitmapDrawable normalBackground;
	private BitmapDrawable pressedBackground;
	private BitmapDrawable focusedBackground;
	/**
	 * The background in place when a press began; setPressed(false) puts it back.
	 */
	private Drawable savedBackground;
	private AdInfo adInfo ;
	private Bitmap iconBitmap;
	private Bitmap imageBitmap;
	private int imageMargin;
	/**
	 * Once true, setPressed(true) is ignored, so the banner cannot look pressed again during the
	 * click animation.
	 */
	private boolean clicked;
	private Context context;	
	/**
	 * Receives the message carrying the AdInfo when the banner is clicked.
	 */
	Handler dismissHandler ;
	/**
	 * Gets an empty message with what 1 whenever the icon is touched (see TouchForwarder).
	 */
	Handler eventHandler ;
	private Handler trackHandler;
	
	/**
	 * clickHandler becomes dismissHandler; the whole layout is built here, so the view is complete
	 * as soon as it is constructed.
	 */
	public AdBannerView(AdInfo info, Context ctx, Handler clickHandler, 
			            Handler tHandler , Handler eventHandler)
	{
		super(ctx);
		cornerRadius = 200;
		backgroundColor = 0;
		textColor = -1;
		setDismissHandler(clickHandler);
		context = ctx;
		trackHandler = tHandler;
		this.eventHandler = eventHandler;
		
		setupAd(info, context, null, 0);
	}
	
	private BitmapDrawable createBackground(Rect rect, int radius, int alpha, int gradient)
	{
		return createBackground(rect, radius, alpha, gradient, false);
	}

	/**
	 * Paints a background into a new ARGB_8888 bitmap the size of rect. Any Throwable, for example
	 * running out of memory or a zero size, is swallowed and gives null.
	 */
	private BitmapDrawable createBackground(Rect rect, int radius, int alpha, int gradient, boolean select)
	{
		BitmapDrawable bitmapdrawable = null;
		try
        {
			Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), android.graphics.Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        drawGradient(canvas, rect, radius, alpha, gradient);
	        if(select)
	            drawBorder(canvas, rect);
	        bitmapdrawable = new BitmapDrawable(bitmap);
        } catch(Throwable throwable) { }
		
		return bitmapdrawable;
	}
	
	/**
	 * A null bitmap is ignored.
	 */
	public static void recycleBitmap(Bitmap bitmap) 
	{
		if (bitmap != null) 
			bitmap.recycle();
	}
	
	/**
	 * Strokes a 3 px rounded outline around the whole rect; only the focused background uses it.
	 */
	private static void drawBorder(Canvas canvas, Rect rect) 
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff00ccff);
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setStrokeWidth(3F);
		paint.setPathEffect(new CornerPathEffect(3F));
		Path path = new Path();
		path.addRoundRect(new RectF(rect), 3F, 3F, android.graphics.Path.Direction.CW);
		canvas.drawPath(path, paint);
	}
	/**
	 * The int named radius is used as the base fill colour and alpha as its opacity. The top 60%
	 * of rect is then covered by a vertical gradient from a half-transparent copy of gradient to
	 * gradient, and the rest by solid gradient. For example, a rect 100 high starting at 0 gets
	 * the gradient over 0–60 and the solid colour over 60–100.
	 */
	private static void drawGradient(Canvas canvas, Rect rect, int radius, int alpha, int gradient) 
	{
		Paint paint = new Paint();
		paint.setColor(radius);
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		canvas.drawRect(rect, paint);
		int gradientColor[] = {
				Color.argb(127, Color.red(gradient), Color.green(gradient), Color.blue(gradient)), gradient
		};
		GradientDrawable gradientdrawable = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, gradientColor);
		int gradientHeight = (int)(0.6D * (double)rect.height()) + rect.top;
		gradientdrawable.setBounds(rect.left, rect.top, rect.right, gradientHeight);
		gradientdrawable.draw(canvas);
		Rect rect1 = new Rect(rect.left, gradientHeight, rect.right, rect.bottom);
		Paint paint1 = new Paint();
		paint1.setColor(gradient);
		canvas.drawRect(rect1, paint1);
	}
	
	/*
	 * 回收Bitmap
	 */
	private void recycleDrawable(BitmapDrawable bitmapdrawable)
	{
		if(bitmapdrawable != null)
        {
            Bitmap bitmap = bitmapdrawable.getBitmap();
            if(bitmap != null)
            {
                bitmap.recycle();
            }
        }
	}
	
	/**
	 * Builds all child views. Image views get id 1 so the text views can be placed RIGHT_OF them;
	 * a null aInfo leaves the banner empty and not clickable.
	 */
	private void setupAd(AdInfo aInfo, Context ctx, AttributeSet attrset, int i)
	{
		adInfo = aInfo;
		normalBackground = null;
		pressedBackground = null;
		focusedBackground = null;
		clicked = false;
		if (adInfo != null) {
			this.setFocusable(true);
			this.setClickable(true);
			
			byte[] imageRes = null;
	        int image_width = 0, image_height = 0; 
			String ad_img = adInfo.getImageUrl();
			// The cache file is tried first; the network is used only when no cached bytes come
			// back.
			if (StringUtil.isNotEmpty(ad_img)) {
				imageRes = loadImageBytes(ad_img);
				if (imageRes == null)
				    imageRes = DeviceUtil.downloadBytes(ctx, ad_img, true);
			}
			//广告内容与一般内容之间的距离（边距）
			int AD_MARGIN = 8;
			imageMargin = AD_MARGIN;
			
			image_height = DpUtil.dipToPx(ctx, 50);			//工具图片的高
			final int adHeight = image_height;
			//默认公告(模块一个)边距
			final int MARGIN = (adHeight - (int)(ctx.getResources().getDisplayMetrics().density * 27)) / 5;
		
			if (imageRes != null) {								//工具图片
		        // Layout type "2" uses a 320dp-wide image at the full banner height, so
		        // imageMargin works out to 0. Other types use a 40×40dp image centred by (adHeight
		        // - height) / 2, for example (100 - 80) / 2 = 10 px.
		        if("2".equals(adInfo.getLayoutType())){
		        	image_width = DpUtil.dipToPx(ctx, 320);  
		        }
		    	else{
		        	image_width = DpUtil.dipToPx(ctx, 40);  
		        	image_height = DpUtil.dipToPx(ctx, 40);  
		        }
		        imageMargin = (adHeight - image_height)/2;	//工具图片的边距
		        
		    	imageView = null;
				gifView = null;
        		// The image is treated as a GIF when ".gif" appears anywhere after the first
        		// character of the URL, not only at the end.
        		if (ad_img.indexOf(".gif")>0) {					//创建工具图片视图
    	        	gifView = new GifView(ctx);
    	        	gifView.setGifData(imageRes);   	        	
    	        	
    	        	RelativeLayout.LayoutParams imageParams = 
    	        			new RelativeLayout.LayoutParams(image_width, image_height);
    	        	imageParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
    	        	gifView.setLayoutParams(imageParams);  
    				gifView.setId(1);
    				gifView.setFixedSize(image_width, image_height);
    				this.addView(gifView);
    	        }
        		else{
    	        	// decodeByteArray returns null for bytes it cannot decode, which leaves the
    	        	// ImageView empty.
    	        	imageBitmap = BitmapFactory.decodeByteArray(imageRes, 0, imageRes.length);
    	        	imageView = new ImageView(ctx);
    				imageView.setImageBitmap(imageBitmap);

    				RelativeLayout.LayoutParams imageParams = 
    	        			new RelativeLayout.LayoutParams(image_width, image_height);
    	        	imageParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
    				imageView.setLayoutParams(imageParams);
    				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    				imageView.setId(1);
    				this.addView(imageView);
        		}
			} 
		
			// Layout "2" is image only: it gets no text, no icon and no text colour reset.
			if(!"2".equals(adInfo.getLayoutType())){			
				int padding_x, padding_y;  						//文字说明
				titleView = new TextView(ctx); //这里是右边的描述文字display
				titleView.setText(adInfo.getTitle());
				titleView.setTypeface(boldTypeface);
				titleView.setTextColor(textColor);
				titleView.setTextSize(15F);
				// Both text views share id 2; the layout rules only ever refer to id 1.
				titleView.setId(2);
				titleView.setGravity(51);
				RelativeLayout.LayoutParams textParams = 
	        			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        	if (imageRes != null)
	        		textParams.addRule(RelativeLayout.RIGHT_OF, 1);
	        	padding_x = DpUtil.dipToPx(ctx, 2);
	        	textParams.setMargins(padding_x, MARGIN, 0, 0);
	        	textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				titleView.setLayoutParams(textParams);
				this.addView(titleView);
				
				subtitleView = new TextView(ctx);
				subtitleView.setText(adInfo.getSubtitle());
				subtitleView.setTypeface(boldTypeface);
				subtitleView.setTextColor(textColor);
				subtitleView.setTextSize(12F);
				subtitleView.setId(2);
				subtitleView.setGravity(83);
				subtitleView.setHorizontallyScrolling(true);
				RelativeLayout.LayoutParams textParams1 = 
	        			new RelativeLayout.LayoutParams(-1, -1);
				if(imageRes != null)
					textParams1.addRule(RelativeLayout.RIGHT_OF, 1);
		        padding_x = DpUtil.dipToPx(ctx, 2);
		        padding_y = DpUtil.dipToPx(ctx, 65);
				// The 65dp right margin matches the 65dp icon placed at the parent's right edge,
				// keeping the subtitle clear of it.
				textParams1.setMargins(padding_x, 0, padding_y, MARGIN);
				textParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	textParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				subtitleView.setLayoutParams(textParams1);
				this.addView(subtitleView);
			
				//如果有工具提示图片则添加之 
				iconView = null;
				byte image[] = null;
				String iconUrl;
				iconUrl = adInfo.getIconUrl();
				if(StringUtil.isNotEmpty(iconUrl)) {
				    image = loadImageBytes(iconUrl);
				    if(image == null)
				        image = DeviceUtil.downloadBytes(ctx, iconUrl, true);
				}
				if (image != null) {
					int size = DpUtil.dipToPx(ctx, 65);
					iconBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					iconView = new ImageView(ctx);
					iconView.setImageBitmap(iconBitmap);
					iconView.setScaleType(ImageView.ScaleType.FIT_END);
					RelativeLayout.LayoutParams imageParams = 
		        			new RelativeLayout.LayoutParams(size, size);
					
					imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		        	imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
					iconView.setLayoutParams(imageParams);
                    this.addView(iconView);
				}
			    // setBackgroundColor here is this class's override, so it only stores 0 for the
			    // next background rebuild.
			    setAdTextColor(-1);
				setBackgroundColor(0);
			}
			// Only an ad with an icon has iconView; its touches go to eventHandler.
			if (iconView != null)
				iconView.setOnTouchListener(new TouchForwarder(this));
		}
}
	/**
	 * Recycles the bitmap behind an ImageView's drawable or a TextView's background and detaches
	 * it from the view. The result is true only when a BitmapDrawable was found.
	 */
	public static boolean recycleViewImage(View view)
    {
        Drawable drawable = null;
        if(view instanceof ImageView)
            drawable = ((ImageView)view).getDrawable();
        else
        if(view instanceof TextView)
            drawable = ((TextView)view).getBackground();
        boolean flag = false;
        if(drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapdrawable = (BitmapDrawable)drawable;
            Bitmap bitmap = bitmapdrawable.getBitmap();
            recycleBitmap(bitmap);
            if(view instanceof ImageView)
                ((ImageView)view).setImageBitmap(null);
            else
            if(view instanceof TextView)
                ((TextView)view).setBackgroundDrawable(null);
            flag = true;
        }
        return flag;
    } 
	
	/*
	 * 清理资源
	 */
	void release() {
		// The view bitmaps are detached before the fields are recycled. Backgrounds are nulled
		// before their bitmaps are recycled, so later focus or press changes set null instead of a
		// recycled bitmap. Any exception is swallowed.
		try {
			if (adInfo != null) {
			}
			
			if(imageView != null)
            {
                recycleViewImage(imageView);
            }
            if(iconView != null)
            {
                recycleViewImage(iconView);
            }
            if (gifView!=null) {
            	this.gifView.stopAnimation();
			}
            if(iconBitmap != null)
            {
                iconBitmap.recycle();
                iconBitmap = null;
            }
            if(imageBitmap != null)
            {
                imageBitmap.recycle();
                imageBitmap = null;
            }
            if (normalBackground != null) 
            {
            	BitmapDrawable bDrawable = normalBackground;
            	normalBackground = null;
            	recycleDrawable(bDrawable);
			}
			if (pressedBackground != null) 
			{
				BitmapDrawable bDrawable = pressedBackground;
				pressedBackground = null;
				recycleDrawable(bDrawable);
			}
			if (focusedBackground != null) 
			{
            	BitmapDrawable bDrawable = focusedBackground;
            	focusedBackground = null;
            	recycleDrawable(bDrawable);
			}
		} catch (Exception e) {
		}
	}

  
	/*
	 * 设置字体的颜色
	 */
	public void setAdTextColor(int color)
    {
        // The top byte is forced to opaque, so 0x123456 becomes 0xff123456.
        textColor = 0xff000000 | color;
        if(subtitleView != null)
            subtitleView.setTextColor(textColor);
        if(titleView != null)
            titleView.setTextColor(textColor);
        postInvalidate();
    }

	protected void setDismissHandler(Handler callback) {
		this.dismissHandler = callback;
	}

	/**
	 * Looks for a cache file named after the last URL segment up to its first dot, plus ".file".
	 * For example, ".../img/banner.v2.png" gives "banner.file". A missing file returns null. A
	 * segment with no dot makes substring throw before file is set, so nothing is deleted; a read
	 * failure deletes the cache file.
	 */
	byte[] loadImageBytes(String url) {
		FileInputStream fis = null;
		File file = null;
		byte[] bytes = null;
		try {
			
	          //读取缓存文件
	          String fName = url.substring(url.lastIndexOf('/') + 1,
			  url.length());
			  String css = fName.substring(0, fName.indexOf("."));
			  String cssfile = css + ".file";
			  file = new File(DeviceUtil.getCacheFile(cssfile).getAbsolutePath());
			  if (file.exists()) {
				fis = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int tmp = 1024;
				byte[] data = new byte[tmp];
				while ((tmp = fis.read(data)) > 0) 
				{
					bos.write(data, 0, tmp);
					bos.flush();
				}
				
				bytes = bos.toByteArray();
				bos.close();
				fis.close();
			  }
		}
		catch(Exception ex) {
			if (file != null && file.exists()) 
				file.delete();	
		}
		
		System.out.println("image :" + bytes);
		return bytes;
	}
	
	/**
	 * Acts only while the view is pressed, so repeated up events do nothing. Without a network it
	 * shows a dialog and stops. With no picture views it sends the AdInfo at once.
	 */
	protected void handleClick() {
		if (adInfo != null && isPressed()) 
		{
			setPressed(false);
			
			if (!DeviceUtil.isNetworkUsable(context))
			{
				DeviceUtil.showNetworkErrorDialog(context);
				return;
			}
			clicked = false;
			if (!clicked) {
				 clicked = true;
				
				if (iconView == null && gifView == null && imageView == null) {
					 sendAdInfo(this.dismissHandler);
				} else {
					AnimationSet set = new AnimationSet(true);
			        float centerX, centerY;
			        if(iconView != null)
			        {
			          centerX = iconView.getWidth() / 2.0F;
			          centerY = iconView.getHeight() / 2.0F;
			        }
			        else
			        if(imageView != null){
			          centerX = imageView.getWidth() / 2.0F;
			          centerY = imageView.getHeight() / 2.0F;
			        }else{
			        	centerX = gifView.getWidth() / 2.0F;
			            centerY = gifView.getHeight() / 2.0F;
			        }
					// The animation grows the picture from 1.0 to 1.2 over 200 ms, then shrinks it
					// from 1.2 to 0.001 over 299 ms starting at 200 ms. Both scale about the
					// centre of the view chosen above.
					ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, centerX, centerY);
					
			    	scaleanimation.setDuration(200L);
					set.addAnimation(scaleanimation);
					ScaleAnimation scaleanimation1 = new ScaleAnimation(1.2F, 0.001F, 1.2F, 0.001F, centerX, centerY);
					scaleanimation1.setDuration(299L);
					scaleanimation1.setStartOffset(200L);
					scaleanimation1.setAnimationListener(this);
					set.addAnimation(scaleanimation1);
			
					// The 500 ms delay lets the roughly 499 ms animation finish before the AdInfo
					// is sent. postDelayed calls DismissTask.run on the UI thread; no separate
					// thread is started.
					postDelayed(new DismissTask(this), 500L);
					if(iconView != null)
		                iconView.startAnimation(set);
                    else if (gifView != null) {
                        gifView.startAnimation(set);
					}
					else if(imageView != null)
		                imageView.startAnimation(set);
				}
			}
		}
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
	}

	/**
	 * The message has what 0, and the AdInfo is stored under the key "adInfo".
	 */
	public void sendAdInfo(Handler handler) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("adInfo", adInfo);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 分发触摸事件
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Tracks the pressed state from touches. A move outside the view's bounds releases the
		// press, and an up while still pressed counts as a click. The event is always passed on to
		// super, so child views still receive it.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			int left = 0;
			int top = 0;
			int right = this.getWidth();
			int bottom = this.getHeight();
			if (x < left || x > right || y < top || y > bottom)
				setPressed(false);
			else
				setPressed(true);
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

	/**
	 * 分发轨迹事件
	 */
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// A trackball press counts as a click only if the view has focus when the button is
		// released.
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

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 焦点发生改变时调用此方法
	 */
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// This swaps in a background built by onSizeChanged; before the first layout it is null.
		if (gainFocus)
			setBackgroundDrawable(focusedBackground);
		else
			setBackgroundDrawable(normalBackground);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter and D-pad centre press the banner on key down and click it on key up.
		// setPressed(false) runs on every key up, whatever the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			setPressed(true);
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			handleClick();
		setPressed(false);
		return super.onKeyUp(keyCode, event);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped because a zero-sized bitmap cannot be created. Each real size
		// change builds all three backgrounds again at the new dimensions.
		if (w != 0 && h != 0) {
			Rect rect = new Rect(0, 0, w, h);
			normalBackground = createBackground(rect, backgroundColor,
					cornerRadius, 0xccffff);
			pressedBackground = createBackground(rect, 0xff00ccff, cornerRadius,
					0xff00ccff);
			focusedBackground = createBackground(rect, 0xff00ccff, cornerRadius,
					0xccffff, true);
			setBackgroundDrawable(normalBackground);
		}
	}

	/**
	 * Overrides View.setBackgroundColor, so the colour is only recorded and nothing is repainted.
	 */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
    
	public void setPressed(boolean pressed) {
		
		// A press is ignored after a click, and so is any call that would not change the state.
		// Pressing saves the current background and turns the subtitle and hint opaque black.
		// Releasing restores the saved background and this.textColor; the title keeps its colour
		// throughout.
		if ((!pressed || !clicked) && isPressed() != pressed) {
			Drawable drawable = normalBackground;
			int textColor = this.textColor;
			if (pressed) {
				savedBackground = getBackground();
				drawable = pressedBackground;
				textColor = 0xff000000;
			} else {
				drawable = savedBackground;
			}
			setBackgroundDrawable(drawable);
			if (subtitleView != null)
				subtitleView.setTextColor(textColor);
			if (hintView != null)
				hintView.setTextColor(textColor);
			super.setPressed(pressed);
			invalidate();
		}
	}
	
}
