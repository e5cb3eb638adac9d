/*
 * Builds the overlay that hosts a video ad, with a countdown badge and a close button beside it.
 * The constructor loads three asset drawables, creates the container, close button, countdown text
 * and a centered spinner, and starts hidden. updateLayout sizes the container and places the two
 * 32 dp buttons from bit flags. onLayout moves the buttons when the real height differs from the
 * stored one. Play start and close are reported to the shared Handler as messages 1 and 2, and
 * release tears everything down.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.alert.utill.AssetImageLoader;
import com.solretix.android.alert.utill.DeviceUtil;

import java.util.Timer;

class AdWindowView 
extends RelativeLayout
implements View.OnClickListener
{
	/**
	 * Created lazily by createPlayer inside videoContainer. It stays null until then, which
	 * release checks.
	 */
	VideoPlayerView videoPlayer;
	private ImageView closeButton; 
	TextView countdownText;
	ProgressBar progressBar;
	private Drawable numberBackground;
	private Drawable closeDrawable;
	private Drawable background;
	String message;
	private Handler handler;
	private CountdownTask countdownTask;
	private RelativeLayout videoContainer;
	
	private boolean closeVisible = true;
	private boolean needsMeasure = false;
	/**
	 * Bit flags read by updateLayout and onLayout. 0x10 centers the container, 1 measures the
	 * button x from the container width, 2 aligns right, 4 aligns top and 8 aligns bottom. The
	 * default is centered.
	 */
	private int layoutFlags = 0x10;
	/**
	 * Width in dp; -1 means full width with 10 dp side margins.
	 */
	private int adWidth = -1;
	/**
	 * Height the button positions were computed for. -1 makes updateLayout use the display height,
	 * and onLayout then keeps it equal to the last laid-out height.
	 */
	private int screenHeight = 0;
	/**
	 * Seconds shown in the badge, hidden when zero or less; it is also the start value for
	 * CountdownTask.
	 */
	int countdown = 0;
	private boolean playStarted = false;

	VideoPlayerView.VideoPlayerListener playerListener = new VideoListenerAdapter(this);

	public AdWindowView(Context context, Handler handler, int screenHeight)  {
		super(context);
		initialize(handler, screenHeight);
		loadDrawables();
		// 0x99 alpha dims the screen behind the ad with about 60% black.
		this.setBackgroundColor(0x99000000);
		setVisibility(View.GONE);
		createViews();

		DeviceUtil.isTestMode(context);
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 10 dp gives 15.5, truncated to 15, and 75 dp
	 * gives 113.
	 */
	public static int dpToPx(DisplayMetrics metrics, int dp) {
		return (int) (((float)dp * metrics.density) + 0.5);
	}

	private void initialize(Handler handler, int screenHeight) {
		this.handler = handler;
		this.screenHeight = screenHeight;
	}

	private void postMessage(String message) {
		// Runs PlayVideoTask on the Handler's thread, not the caller's.
		this.handler.post(new PlayVideoTask(this, message));
	}

	/**
	 * Children are added in drawing order: the container first, then the close button and
	 * countdown text above it, then the spinner centered in this view by rule 13. The button and
	 * text get their positions only in updateLayout.
	 */
	private void createViews() {
		videoContainer = new RelativeLayout(this.getContext());
		videoContainer.setBackgroundDrawable(this.background);		
		this.addView(videoContainer);

		closeButton = new ImageView(this.getContext());
		closeButton.setBackgroundDrawable(this.closeDrawable);
		ImageView imageView = closeButton;
		imageView.setClickable(true);
		imageView.setOnClickListener(this);
		this.addView(imageView);

		this.countdownText = new TextView(this.getContext());
		TextView textView = this.countdownText;
		textView.setTextColor(0xFFFFFFFF);
		// Unit 2 is scaled pixels, and gravity 17 centers the digits.
		textView.setTextSize(2, 16);
		textView.setGravity(17);
		textView.setBackgroundDrawable(this.numberBackground);
		this.addView(textView);

		this.progressBar = new ProgressBar(this.getContext());
		ProgressBar progress = this.progressBar;
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		params.addRule(13);
		this.addView(progress, params);
	}

	private void loadDrawables() {
		Context context = this.getContext();

		Drawable close = AssetImageLoader.loadDrawable(context, "solretix_window_btn_close.png");
		this.closeDrawable = close;

		Drawable numberBackground = AssetImageLoader.loadDrawable(context, "solretix_window_num_bg.png");
		this.numberBackground = numberBackground;

		Drawable background = AssetImageLoader.loadDrawable(context, "solretix_window_background.9.png");
		this.background = background;
	}

	/**
	 * Idempotent, so a second call keeps the existing player. The player fills the container,
	 * since -1 is MATCH_PARENT.
	 */
	final void createPlayer() {
		if (this.videoPlayer == null) {
			VideoPlayerView player = new VideoPlayerView(this.getContext(), this.playerListener);
			this.videoPlayer = player;
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(-1, -1);
			params.addRule(13);
			player.setLayoutParams(params);
			videoContainer.addView(player);
		}
	}

	/**
	 * createPlayer must have run first, or videoPlayer is still null here.
	 */
	final void showPlayer() {
		AdLog.logWarning("AdWindowView", "showPlayView");
		this.videoPlayer.setVisibility(View.VISIBLE);
		refreshView();
	}

	/**
	 * Shows the badge only while countdown is positive and the close button according to
	 * closeVisible, then makes the whole overlay visible.
	 */
	public void refreshView() {
		boolean hasCountdown = this.countdown > 0;
		AdLog.logWarning("AdWindowView", "timer: " + this.countdown);
		if (hasCountdown) {
			TextView countdownText = this.countdownText;
			countdownText.setText(Integer.toString(this.countdown));
			countdownText.setVisibility(View.VISIBLE);
		} else {
			countdownText.setVisibility(View.GONE);
		}

		if (this.closeVisible) {
			this.closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		this.setVisibility(View.VISIBLE);
	}

	public void close(int notifyParent) {
		// Posting defers release to this view's message queue, after the current event. Message 2
		// goes to the handler in both branches, after cancelling the countdown when one exists.
		post(new ReleaseTask(this));

		if (this.countdownTask != null) {
			this.countdownTask.cancel();
			this.handler.sendEmptyMessage(2);
		} else {
			this.handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Height is 70% of screenHeight unless customHeightDp is 0 or more. For example, screenHeight
	 * 1280 gives 896, and in centered mode the button row's top is (1280-896)/2 = 192 px minus 14
	 * dp.
	 */
	public void updateLayout(int layoutFlags, int adWidth, int customHeightDp) {
		this.layoutFlags = layoutFlags;
		this.adWidth = adWidth;

		Context context = getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int screenHeight = this.screenHeight;
		// -1 falls back to the display's pixel height, which is cached for onLayout.
		if (screenHeight == -1) {
			screenHeight = metrics.heightPixels;
			this.screenHeight = screenHeight;
		}	
		
		int widthPx;
		int x, y;

		int height = (int) (screenHeight * 0.7);

		if (customHeightDp > -1) {
			height = dpToPx(metrics, customHeightDp);
		}

		if (adWidth > -1) {
			widthPx = dpToPx(metrics, adWidth);
		} else {
			// Negative widths pass straight through as LayoutParams size constants, -1 being
			// MATCH_PARENT.
			widthPx = adWidth;
		}

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(widthPx, height);
		// By default the badge sits 75 dp from the right screen edge. The close button is 40 dp
		// further right and 32 dp wide, so it ends 3 dp from the edge.
		x = metrics.widthPixels - dpToPx(metrics, 75);

		if (adWidth == -1) {
			int pad = dpToPx(metrics, 10);
			params.leftMargin = pad;
			params.rightMargin = pad;
		}

		// Centered mode: y is the container's top edge minus 14 dp, so the 32 dp buttons straddle
		// that edge. With a fixed width, x follows the container's right edge, (screen + width)/2,
		// instead of the screen's.
		if ((layoutFlags & 0x10) > 0) {
			params.addRule(13);
			y = (screenHeight - height) >> 1;
			y -= dpToPx(metrics, 14);

			if (adWidth > -1) {
				x = ((metrics.widthPixels + widthPx) >> 1) - dpToPx(metrics, 75);
			}
		} else {
			// Otherwise the container sits 40 dp from the top, with the buttons 14 dp above that.
			params.topMargin = dpToPx(metrics, 40);
			y = params.topMargin - dpToPx(metrics, 14);
		}

		// Flag 1 puts x at the container width minus 75 dp from the left, clamped to 0 for narrow
		// ads.
		if ((layoutFlags & 1) > 0) {
			if (adWidth > -1) {
				x = widthPx - dpToPx(metrics, 75);
				if (x < 0) {
					x = 0;
				}
			}
		}

		if ((layoutFlags & 2) > 0) {
			params.addRule(11);
		}

		if ((layoutFlags & 4) > 0) {
			params.addRule(10);
		}

		// Checked last so bottom alignment overrides both earlier y values and clears the 40 dp
		// top margin.
		if ((layoutFlags & 8) > 0) {
			params.addRule(12);
			params.topMargin = 0;
			y = screenHeight - height;
			y -= dpToPx(metrics, 14);
		}

		this.videoContainer.setLayoutParams(params);

		params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		params.topMargin = y;
		params.leftMargin = x;
		params.height = dpToPx(metrics, 32);
		params.width = dpToPx(metrics, 32);

		this.countdownText.setLayoutParams(params);
		params = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		params.topMargin = y;
		params.leftMargin = x + dpToPx(metrics, 40);
		params.height = dpToPx(metrics, 32);
		params.width = dpToPx(metrics, 32);

		this.closeButton.setLayoutParams(params);
		// onLayout sets this when the view grew taller than screenHeight. 0x80000000 is an AT_MOST
		// measure spec of size 0.
		if (this.needsMeasure) {
			onMeasure(0x80000000, 0x80000000);
		}
	}

	public void showMessage(String message) {
		postMessage(message);
	}

	public void startPlay() {
		// playStarted makes message 1 go out only once per view, however often this is called.
		if (!this.playStarted) {
			this.playStarted = true;
			this.handler.sendEmptyMessage(1);
		}
	}

	public void startCountdown() {

		this.countdownTask = new CountdownTask(this, this.countdown);
		// First tick now, then every 1000 ms, counting down from the current countdown value.
		new Timer().schedule(this.countdownTask, 0, 1000);

		startPlay();
	}
	
	/**
	 * After this the children and videoContainer are gone, so updateLayout and createPlayer must
	 * not be called on this view again.
	 */
	public void release() {
		if (this.countdownTask != null) {
			this.countdownTask.cancel();
		}
		VideoPlayerView player = this.videoPlayer;
		if (player != null) {
			player.stopPlayback();
			player.setVisibility(View.GONE);
		}
		this.removeAllViews();
		this.videoContainer = null;
		this.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		close(1);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keeps the button positions matched to the actual height. If the view is taller than
		// stored, that height is adopted and updateLayout will remeasure. If it is shorter in
		// centered or bottom mode, the buttons move up by the shortfall, halved when centered. For
		// example, stored 1280 and actual 1180 gives 100 px, or 50 px when centered.
		int top = t;
		int bottom =b;
		if (bottom-top > this.screenHeight) 
		{
			this.screenHeight = bottom - top;
			this.needsMeasure = true;
		} 
		else if  ((bottom - top  < this.screenHeight) && ((this.layoutFlags & 0x10) > 0 || (this.layoutFlags & 8) > 0))
		{
			int deltaHeight = bottom - top;
			int adjustment = this.screenHeight - deltaHeight;

			if ((this.layoutFlags & 0x10) > 0) {
				adjustment >>= 1;
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.countdownText.getLayoutParams();
			params.topMargin -= adjustment;
			this.countdownText.setLayoutParams(params);

			RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) this.closeButton.getLayoutParams();
			closeParams.topMargin -= adjustment;
			this.closeButton.setLayoutParams(closeParams);
			this.screenHeight = deltaHeight;
		}
		super.onLayout(changed, l, t, r, b);
	}
}
