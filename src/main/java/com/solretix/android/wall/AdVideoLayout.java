/*
 * Builds a dimmed overlay that shows a video player inside a framed container, with a countdown
 * badge and a close button near its top edge. The layout starts hidden. playVideo posts a start
 * task to the shared handler, startCountdown schedules a one-second timer and asks the handler
 * once to add the window, and refreshViews reveals the overlay. A close click posts a dismiss task
 * and sends handler message 2, and release stops playback and drops all children. applyLayout
 * sizes the container from gravity flags, and onLayout shifts the badge when the height shrinks.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.adwall.util.AssetDrawables;
import com.solretix.android.adwall.util.DeviceInfo;

import java.io.IOException;
import java.util.Timer;

class AdVideoLayout extends RelativeLayout implements View.OnClickListener {

	// Handler for posted tasks and messages
	private Handler handler;
	/**
	 * Read by refreshViews; nothing in this class changes it, so the close button shows on every
	 * refresh.
	 */
	private boolean closeVisible = true;

	private boolean needsMeasure = false;
	// Position flags: 0x10 center, 1, 2 right, 4 top, 8 bottom
	private int gravity = 0x10;
	private int width = LayoutParams.FILL_PARENT;
	/**
	 * Height in pixels that the badge positions were computed for; a -1 becomes the screen height
	 * in applyLayout, and onLayout keeps it in step with the real height.
	 */
	private int height = 0;
	
	/**
	 * Seconds remaining; refreshViews shows the badge only while this is above zero, and
	 * startCountdown hands its value to the timer task.
	 */
	int countdownSeconds = 0;

	/**
	 * Guards addWindowOnce, so message 1 reaches the handler at most once per layout.
	 */
	private boolean windowAdded = false;

	private RelativeLayout videoContainer;
	VideoPlayerView videoPlayer;
	private ImageView closeButton;
	TextView countdownText;
	ProgressBar loadingBar;
	
	String videoUrl;
	
	private CountdownTask countdownTask;
	
	VideoPlayerView.VideoPlayerListener playerListener = new VideoPlayerListenerImpl(this);
	
	// Images used by this layout.
	private Drawable closeIcon;
	private Drawable numberBackground;
	private Drawable windowBackground;

	/**
	 * Rounds to the nearest pixel: at density 1.5, 75 dp gives 112.5 plus 0.5, which truncates to
	 * 113.
	 */
	public static int dpToPx(DisplayMetrics metrics, int dp) {
		return (int) ((float) dp * metrics.density + 0.5);
	}

	/**
	 * Images must load before createViews, because the children take the loaded drawables as
	 * backgrounds when they are created.
	 */
	public AdVideoLayout(Context context, Handler handler, int height) {
		super(context);
		initialize(handler, height);
		loadImages();
		setBackgroundColor(0x99000000);		
		// Initially hidden.
		setVisibility(View.GONE);
		createViews();
		
		DeviceInfo.checkTestMode(context);
	}

	private void initialize(Handler handler, int height) {
		this.handler = handler;
		this.height = height;
	}
	
	/**
	 * Posts the start of the video at the given address to the handler.
	 * 
	 * @param videoUrl the video's address
	 */
	private void postVideoStart(String videoUrl) {
		handler.post(new VideoStartTask(this, videoUrl));
	}
	
	/**
	 * Creates all subviews used by this layout and adds them in the correct
	 * positions.
	 */
	private void createViews() {
		videoContainer = new RelativeLayout(getContext());
		videoContainer.setBackgroundDrawable(windowBackground);
		addView(videoContainer);
		
		closeButton = new ImageView(getContext());
		closeButton.setBackgroundDrawable(closeIcon);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(this);
		addView(closeButton);
		
		countdownText = new TextView(getContext());
		countdownText.setTextColor(Color.WHITE);
		countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		countdownText.setGravity(Gravity.CENTER);
		countdownText.setBackgroundDrawable(numberBackground);
		addView(countdownText);
		
		// Added last, so it draws above the container and stays centred in the overlay.
		loadingBar = new ProgressBar(getContext());
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT
				);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loadingBar, lp);
	}

	/**
	 * A failed load is only logged, leaving that drawable null, so the matching view gets no
	 * background.
	 */
	private void loadImages() {
		// Load the layout images.
		try {
			closeIcon = AssetDrawables
					.loadAssetDrawable(getContext(), "solretix_window_btn_close.png");
			numberBackground = AssetDrawables
					.loadAssetDrawable(getContext(), "solretix_window_num_bg.png");
			windowBackground = AssetDrawables
					.loadAssetDrawable(getContext(), "solretix_window_background.9.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a video player to this layout.
	 */
	final void addVideoPlayer() {
		// Only the first call creates a player, so repeated calls keep a single player and
		// listener.
		if (videoPlayer == null) {
			// Create the video player and add it to this layout
			videoPlayer = new VideoPlayerView(getContext(), playerListener);
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoPlayer.setLayoutParams(lp);
			videoContainer.addView(videoPlayer);
		}
	}
	
	/**
	 * Requires addVideoPlayer to have run first, since videoPlayer is null until then.
	 */
	final void showVideo() {
		videoPlayer.setVisibility(View.VISIBLE);
		refreshViews();
	}
	
	/**
	 * Refreshes the state of the child views of this layout based on the
	 * current state.
	 */
	public void refreshViews() {
		// The countdown is shown while seconds remain.
		boolean countdownHasStarted = countdownSeconds > 0;
		
		if (countdownHasStarted) {
			countdownText.setText(Integer.toString(countdownSeconds));
			countdownText.setVisibility(View.VISIBLE);
		} else {
			countdownText.setVisibility(View.GONE);
		}
		
		if (closeVisible) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		
		// Showing the whole overlay here means the first refresh is what reveals the layout, which
		// has been hidden since construction.
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dismisses the video player layout.
	 */
	public void dismissWithCode(final int code) {
		// The dismiss task runs on this view's message queue, while message 2 goes to the handler
		// whether or not a countdown was started.
		post(new DismissTask(this));
		
		if (countdownTask != null) {
			// Cancel the countdown task if required
			countdownTask.cancel();
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Applies the specified layout settings to this layout. Positions the views
	 * according to the specified position flags and size.
	 * 
	 * @param gravity the position flags to apply to the layout
	 * @param width width of the content in dp (-1 for fullscreen)
	 * @param height height of the content in dp (-1 for 70% of the layout height)
	 */
	public void applyLayout(int gravity, int width, int height) {
		this.gravity = gravity;
		this.width = width;
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		
		// Only a height of -1 becomes the screen height; any other value is kept as given in
		// pixels.
		if (this.height == -1) {
			this.height = metrics.heightPixels;
		}
		
		// The default content height is 70% of the layout height, so 1280 px gives 896; a height
		// of 0 or more in dp replaces it.
		int h = (int) (this.height * 0.7);
		if(height > -1){
			h = dpToPx(metrics, height);
		}
		// A width of -1 passes straight through as FILL_PARENT, which is also -1, and gets 10 dp
		// side margins below.
		int w = width;
		
		if (width > -1) {
			w = dpToPx(metrics, width);
		}
		
		LayoutParams timerParams  = new LayoutParams(
				w,
				h);
		
		// The badge sits 75 dp in from the right edge and the close button 40 dp after it; both
		// are 32 dp square, and their tops are lifted 14 dp so they sit across the container's top
		// edge.
		int left = metrics.widthPixels - dpToPx(metrics, 75);
		int top = 0;
		
		if (width == -1) {
			timerParams.leftMargin = dpToPx(metrics, 10);
			timerParams.rightMargin = dpToPx(metrics, 10);
		}
		
		if ((gravity & 0x10) > 0) {
			timerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// For centred content the top is half the leftover height: with height 1280 px and h
			// 896 px, the badge top is 192 px minus 14 dp.
			top = (this.height - h) >> 1;
			top -= dpToPx(metrics, 14);
			if(width > -1){
				// A centred container of fixed width ends at (screen width + w) / 2, so the badge
				// goes 75 dp to the left of that point.
				left = ((metrics.widthPixels + w) >> 1) - dpToPx(metrics, 75);
			}
		} else {
			timerParams.topMargin = dpToPx(metrics, 40);
			top = timerParams.topMargin - dpToPx(metrics, 14);
		}
		
		// Flag 1 with a fixed width places the badge 75 dp inside x = w, clamped at 0 for narrow
		// content.
		if((gravity & 1) > 0 && width > -1){
			left = w - dpToPx(metrics,75);
			if(left < 0){
				left = 0;
			}
		}
		
		if ((gravity & 2) > 0) {
			timerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		if ((gravity & 4) > 0) {
			timerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		// Bottom alignment drops the earlier top margin and puts the badge 14 dp above the top of
		// content that rests on the bottom of the layout.
		if ((gravity & 8) > 0) {
			timerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			timerParams.topMargin = 0;
			top = this.height - h - dpToPx(metrics,14);
		}
		
		videoContainer.setLayoutParams(timerParams);
		
		LayoutParams countdownParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		countdownParams.topMargin = top;
		countdownParams.leftMargin = left;
		countdownParams.height = dpToPx(metrics, 32);
		countdownParams.width = dpToPx(metrics, 32);
		countdownText.setLayoutParams(countdownParams);
		
		LayoutParams closeButtonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		closeButtonParams.topMargin = top;
		closeButtonParams.leftMargin = left + dpToPx(metrics, 40);
		closeButtonParams.height = dpToPx(metrics, 32);
		closeButtonParams.width = dpToPx(metrics, 32);
		closeButton.setLayoutParams(closeButtonParams);
		
		
		if (needsMeasure) {
			// Re-measures the layout when requested.
			onMeasure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
		}
	}

	public void playVideo(String videoUrl) {
		postVideoStart(videoUrl);
	}
	
	/**
	 * Has the handler add the overlay window, once.
	 */
	public void addWindowOnce() {
		// Add only once
		if (!windowAdded) {
			windowAdded = true;
			// The handler reacts to message 1; this layout only sends it.
			handler.sendEmptyMessage(1);
		}
	}

	public void startCountdown() {
		// The task first runs immediately and then every 1000 ms, starting from the current
		// countdownSeconds.
		countdownTask = new CountdownTask(this, countdownSeconds);
		new Timer().schedule(countdownTask, 0, 1000);
		
		addWindowOnce();
	}
	
	/**
	 * Releases all resources associated with this layout.
	 */
	public void release() {
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		
		if (videoPlayer != null) {
			videoPlayer.stopPlayback();
			videoPlayer.setVisibility(View.GONE);
		}

		// After this the children are gone and videoContainer is null, so calling applyLayout or
		// addVideoPlayer afterwards would throw.
		removeAllViews();
		videoContainer = null;
		setVisibility(View.GONE);
	}

	/**
	 * Handles all onClick events of this view.
	 * 
	 * @param v the view that has been clicked
	 */
	@Override
	public void onClick(View v) {
		dismissWithCode(1);
	}

	/**
	 * Tracks the layout height and shifts the countdown and close button
	 * when the height shrinks.
	 * 
	 * @param changed true if this layout has been changed
	 * @param l left position in pixels
	 * @param t top position in pixels
	 * @param r right position in pixels
	 * @param b bottom position in pixels
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A taller layout only records the new height; no margins change.
		if (b - t > height) {
			height = b - t;
			needsMeasure = true;
			needsMeasure = false;
		} else if ((b - t < height) && (((gravity & 0x10) > 0) || ((gravity & 8) > 0))) {
			int newHeight = b - t;
			// The lost height moves bottom-aligned content up by the full amount and centred
			// content by half, so shrinking from 1280 to 880 px moves a centred badge up 200 px.
			int delta = height - newHeight;
			
			if ((gravity & 0x10) > 0) {
				delta >>= 1;
			}
			
			LayoutParams lp = (LayoutParams) countdownText.getLayoutParams();
			lp.topMargin = lp.topMargin - delta;
			countdownText.setLayoutParams(lp);
			
			lp = (LayoutParams) closeButton.getLayoutParams();
			lp.topMargin = lp.topMargin - delta;
			closeButton.setLayoutParams(lp);
			
			height = newHeight;
		}
		
		super.onLayout(changed, l, t, r, b);
	}

}
