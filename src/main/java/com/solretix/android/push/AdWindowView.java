/*
 * Semi-transparent full-screen overlay that holds a content panel for a video player, plus a
 * countdown badge, a close button and a centered progress bar. It stays hidden until updateView
 * shows it, and applyLayout sizes the panel from gravity bits and dp sizes and places the buttons
 * just above the panel. The handler gets empty message 1 on the first show and message 2 on every
 * close. onLayout shifts the buttons when the view height changes.
 */
package com.solretix.android.push;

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

import com.solretix.android.push.util.AssetUtil;
import com.solretix.android.push.util.PushHelper;

import java.io.IOException;
import java.util.Timer;

class AdWindowView extends RelativeLayout implements View.OnClickListener { 
	private boolean closeEnabled = true;
	// Drawable
	private Drawable closeDrawable;
	private Drawable countdownBgDrawable;
	private Drawable backgroundDrawable;
	
	private CountdownTask countdownTask;
	private Handler handler;
	private boolean layoutPending = false;
	private int gravity = Gravity.CENTER_VERTICAL;
	private int width = LayoutParams.FILL_PARENT;
	private int screenHeight = 0;
	// UI component
	private RelativeLayout rootLayout;
	private ImageView closeButton;
	TextView countdownText;
	VideoPlayerView videoPlayer;
	ProgressBar loadingBar;
	String videoUrl;
	int remainingSeconds = 0;
	VideoPlayerView.VideoPlayerListener playerListener = new VideoPlayerCallback(this);
	private boolean windowShown = false;
	
	public AdWindowView(Context context, Handler handler, int screenHeight) {
		super(context);
		initHandler(handler, screenHeight);
		// Drawables must be loaded before buildViews sets them as backgrounds; a failed load
		// leaves them null, so those views get no background.
		loadDrawables();
		setBackgroundColor(0x99000000);
		setVisibility(View.GONE);
		buildViews();
		PushHelper.isTestMode(context);
	}

	/**
	 * Convert dp to pixels
	 * @param dm DisplayMetrics
	 * @param dp value in dp
	 * @return value in pixels
	 */
	public static int dpToPx(DisplayMetrics dm, int dp) {
		// Adding 0.5 rounds to the nearest pixel for positive values: 75dp at density 1.5 gives
		// 112.5 + 0.5, truncated to 113px.
		return (int) (dp * dm.density + 0.5);
	}
	
	/**
	 * Init member handler
	 * @param handler handler receiving the window messages
	 * @param screenHeight screen height in pixels, -1 to take it from the display metrics
	 */
	private void initHandler(Handler handler, int screenHeight){
		this.handler = handler; 
		this.screenHeight = screenHeight;
	}
	
	private void postVideoUrl(String url){
		handler.post(new SetUrlRunnable(this, url));
	}
	
	/**
	 * Children added later draw on top, so the close button, badge and progress bar sit over the
	 * panel; the badge and button get their size and position only in applyLayout.
	 */
	private void buildViews() {
		rootLayout = new RelativeLayout(getContext());
		rootLayout.setBackgroundDrawable(backgroundDrawable);
		addView(rootLayout);
		
		closeButton = new ImageView(getContext());
		closeButton.setBackgroundDrawable(closeDrawable);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(this);
		addView(closeButton);
		
		countdownText = new TextView(getContext());
		countdownText.setTextColor(Color.WHITE);
		countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		countdownText.setGravity(Gravity.CENTER);
		countdownText.setBackgroundDrawable(countdownBgDrawable);
		addView(countdownText);
		
		loadingBar = new ProgressBar(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loadingBar, params);
	}
	
	private void loadDrawables() {
		try {
			closeDrawable = AssetUtil.loadDrawable(getContext(), "solretix_window_btn_close.png");
			countdownBgDrawable = AssetUtil.loadDrawable(getContext(), "solretix_window_num_bg.png");
			backgroundDrawable = AssetUtil.loadDrawable(getContext(), "solretix_window_background.9.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void initVideoPlayer(){
		if(videoPlayer == null){
			videoPlayer = new VideoPlayerView(getContext(), playerListener);
	        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        params.addRule(CENTER_IN_PARENT);
	        videoPlayer.setLayoutParams(params);
	        rootLayout.addView(videoPlayer);
		}
	}
	
	final void showPlayView() {
		Logger.logDebug("AdWindowView", "showPlayView");
		videoPlayer.setVisibility(VISIBLE);
		updateView();
	}
	
	public void updateView() {
		// The badge shows only while remainingSeconds is positive: 5 shows "5", and 0 hides it.
		boolean hasTimer = (remainingSeconds > 0);
		Logger.logDebug("AdWindowView", "timer: " + remainingSeconds);
		if (hasTimer) {
			countdownText.setText(Integer.toString(remainingSeconds));
			countdownText.setVisibility(VISIBLE);
		} else {
			countdownText.setVisibility(GONE);
		}
		if(closeEnabled){
			closeButton.setVisibility(VISIBLE);
		} else{
			closeButton.setVisibility(GONE);
		}
		setVisibility(VISIBLE);
	}
	
	/**
	 * Close the window: stop the countdown and ask the handler to release it.
	 * @param state 1 when the close button was clicked
	 */
	public void close(int state) {
		// View.post queues the release on the UI thread instead of removing views inside this
		// call; in both branches the handler gets empty message 2, after the countdown is
		// cancelled if one exists.
		post(new ReleaseRunnable(this));
		if(countdownTask != null){
			countdownTask.cancel();
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Lay out the content area and the buttons.
	 * @param gravity position flag bits
	 * @param width in DP unit, -1 to fill the parent
	 * @param height in DP unit, -1 for 70% of the screen height
	 */
	public void applyLayout(int gravity, int width, int height){
		this.gravity = gravity;
		this.width = width;
		final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Resolved once and stored, so later calls and onLayout compare against a real pixel
		// height.
		if(screenHeight == -1){
			screenHeight = dm.heightPixels;
		} 

		// The panel height defaults to 70% of the screen height, and a non-negative width or
		// height is converted from dp. At density 2 on a 720x1280px screen, with CENTER_VERTICAL
		// and -1 for both sizes, the panel is 896px high with 20px side margins; the badge sits at
		// left 720-150=570 and top (1280-896)/2-28=164, and the close button is 80px further
		// right.
		int showingHeight = (int)(screenHeight * 0.7);
		if(height > -1){
			showingHeight = dpToPx(dm, height);
		}
		int showingWidth = width;
		if(showingWidth > -1){
			showingWidth = dpToPx(dm, showingWidth);
		}
		LayoutParams rootParams = new LayoutParams(showingWidth, showingHeight);
		int btnLeftPos = dm.widthPixels - dpToPx(dm, 75);
		if(width == LayoutParams.FILL_PARENT){
			rootParams.leftMargin = dpToPx(dm, 10);
			rootParams.rightMargin = dpToPx(dm, 10);
		} 
		int btnTopPos = 0;
		// With the center bit, the panel is centered and the buttons sit 14dp above its top edge;
		// with an explicit width, they go 75dp left of the panel's right edge instead of the
		// screen's. When the center bit is absent, the panel hangs 40dp from the top and the
		// buttons start 26dp down.
		if((gravity & Gravity.CENTER_VERTICAL) > 0){
			rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			btnTopPos = ((screenHeight - showingHeight) >> 1) - dpToPx(dm, 14);
			if(width > -1){
				btnLeftPos = ((dm.widthPixels + showingWidth) >> 1) - dpToPx(dm, 75);
			}
		} else {
			rootParams.topMargin = dpToPx(dm, 40);
			btnTopPos = rootParams.topMargin - dpToPx(dm, 14);
		}
		// Bit 1 with an explicit width puts the buttons at the panel width minus 75dp, measured
		// from the screen's left edge, clamped at 0. Bits 2, 4 and 8 add right, top and bottom
		// alignment, and bit 8 also places the buttons 14dp above the bottom-aligned panel.
		if((gravity & 1) > 0 ){
			if(width > -1){
				btnLeftPos = showingWidth - dpToPx(dm, 75);
				if(btnLeftPos < 0) btnLeftPos = 0;
			}
		}
		if((gravity & 2) > 0){
			rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if((gravity & 4) > 0){
			rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		if((gravity & 8) > 0){
			rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rootParams.topMargin = 0;
			btnTopPos = screenHeight - showingHeight - dpToPx(dm, 14);
		}
		rootLayout.setLayoutParams(rootParams);
		//button layout
		LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The badge and close button are 32dp squares on the same row, with the close button 40dp
		// right of the badge's left edge.
		btnParams.topMargin = btnTopPos;
		btnParams.leftMargin = btnLeftPos;
		btnParams.height = dpToPx(dm, 32);
		btnParams.width = dpToPx(dm, 32);
		countdownText.setLayoutParams(btnParams);
		
		btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParams.topMargin = btnTopPos;
		btnParams.leftMargin = dpToPx(dm, 40) + btnLeftPos;
		btnParams.height = dpToPx(dm, 32);
		btnParams.width = dpToPx(dm, 32);
		closeButton.setLayoutParams(btnParams);
		
		if(layoutPending){
			this.onMeasure(
					View.MeasureSpec.AT_MOST, 
					View.MeasureSpec.AT_MOST
					);
		}
	}
	
	public void setVideoUrl(String url) {
		postVideoUrl(url);
	}
	
	public void showWindow() {
		// The flag makes message 1 go to the handler only once per instance, however often this is
		// called.
		if (!windowShown) {
			windowShown = true;
			handler.sendEmptyMessage(1);
		}
	}
	
	public void startCountdown(){
		// Runs at once and then every second on the Timer's own thread, not the UI thread, with a
		// new Timer per call; the task is stored so that close and release can cancel it.
		countdownTask = new CountdownTask(this, remainingSeconds);
		new Timer().schedule(
				countdownTask,
				/*start in*/0,
				/*every 1000ms*/1 * 1000);
		showWindow();
	}
	
	public void release() {
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		if (videoPlayer != null) {
			videoPlayer.stopPlayback();
			videoPlayer.setVisibility(View.GONE);
		}
		removeAllViews();
		rootLayout = null;
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		this.close(1);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Panels with neither the center bit nor bit 8 only record the new height, because their
		// buttons are measured from the top.
		if(bottom - top != screenHeight
				&& (gravity & Gravity.CENTER_VERTICAL) == 0 && (gravity & 8) == 0){
			screenHeight = bottom - top;
			layoutPending = true;
			layoutPending = false;
		} else if(bottom - top != screenHeight
				&& ((gravity & Gravity.CENTER_VERTICAL) > 0 || (gravity & 8) > 0)){
			//height changes: move the buttons up when it becomes less, back down when it grows
			int newHeight = bottom - top;
			// Bottom-aligned buttons move by the full height change and centered ones by half: a
			// centered view going from 1280 to 780px gives 500>>1=250px up, while a taller view
			// gives a negative offset and moves them down.
			int offset = screenHeight - newHeight;
			if((gravity & Gravity.CENTER_VERTICAL) > 0){
				offset = offset >> 1; 
			}
			RelativeLayout.LayoutParams params = (LayoutParams) countdownText.getLayoutParams();
			params.topMargin -= offset;
			countdownText.setLayoutParams(params);
			
			params = (LayoutParams) closeButton.getLayoutParams();
			params.topMargin -= offset;
			closeButton.setLayoutParams(params);
			screenHeight = newHeight;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
