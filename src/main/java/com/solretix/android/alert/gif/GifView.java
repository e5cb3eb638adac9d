package com.solretix.android.alert.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Shows a GIF from its bytes: the frames in turn, or the first frame alone where the platform
 * cannot decode them as a movie.
 */
public class GifView extends View {
	private static final int FRAME_DELAY = 100;

	private Movie movie;
	private Bitmap firstFrame;
	private long movieStart;
	private boolean running;
	private int fixedWidth = -1;
	private int fixedHeight = -1;

	public GifView(Context context) {
		super(context);
	}

	public void setGifData(byte[] data) {
		release();
		if (data == null) {
			return;
		}
		movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie == null || movie.duration() <= 0) {
			movie = null;
			firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		movieStart = 0;
		running = movie != null;
		requestLayout();
		invalidate();
	}

	public void setFixedSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		requestLayout();
	}

	public void stopAnimation() {
		running = false;
	}

	public void release() {
		stopAnimation();
		movie = null;
		if (firstFrame != null) {
			firstFrame.recycle();
			firstFrame = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = fixedWidth;
		int height = fixedHeight;
		if (width < 0 || height < 0) {
			width = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
			height = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int imageWidth = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
		int imageHeight = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		canvas.save();
		canvas.scale((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			movie.setTime((int) ((now - movieStart) % movie.duration()));
			movie.draw(canvas, 0, 0);
			if (running) {
				postInvalidateDelayed(FRAME_DELAY);
			}
		} else {
			canvas.drawBitmap(firstFrame, 0, 0, null);
		}
		canvas.restore();
	}
}
