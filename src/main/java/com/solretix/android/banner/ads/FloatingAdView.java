/*
 * Overlay that plays an ad video in a framed container over a dimmed background, with a countdown
 * badge and a close button. The constructor builds the children hidden. applyLayout then sizes the
 * container and places both buttons from a position bit mask. playVideo posts setup to the
 * handler, attachVideoPlayer adds the player once and showVideo reveals everything. startCountdown
 * schedules a CountdownTask whose last tick, like a close click, calls dismiss, which sends
 * message 2 to the handler; markStarted sends message 1 at most once. release tears the view down.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.banner.utill.AssetLoader;

import java.io.IOException;
import java.util.Timer;

/**
 * 广告视频播放窗口
 */
class FloatingAdView extends RelativeLayout implements View.OnClickListener
{

	private Drawable closeDrawable;
	private Drawable countBackground;
	private Drawable containerBackground;
	private ImageView closeButton;
	Handler handler;
	VideoPlayerView videoPlayer;
	ProgressBar loadingBar;
	private RelativeLayout videoContainer;
	TextView countText;
	private boolean showClose = true;
	private boolean needsRemeasure = false;
	private CountdownTask countdownTask;
	private int position;
	private int widthDp;
	private int screenHeight;
	int countdownSeconds;
	private boolean countdownStarted;
	VideoPlayerView.VideoPlayerListener playerListener;
	
	String videoUrl;
	
	public FloatingAdView(Context context, Handler handler, int height)
	{
		super(context);
		countdownSeconds = 0;
		countdownStarted = false;
		playerListener = new VideoPlaybackListener(this);
		// Bit 16 of position means centered, as applyLayout and onLayout read it.
		position = 16;
		widthDp = -1;
		screenHeight = 0;
		initHandler(handler, height);
		loadDrawables();
		// Semi-transparent black backdrop; visibility 8 is View.GONE until refreshVisibility shows
		// the view.
		setBackgroundColor(0x99000000);
		setVisibility(8);
		buildViews();
		AdRequestBuilder.isTestMode(context);
	}

	private void initHandler(Handler handler1, int i)
	{
		handler = handler1;
		screenHeight = i;
	}

	private void postVideo(String s)
	{
		// AdSetupRunnable carries the video url and runs wherever the handler's looper runs.
		handler.post(new AdSetupRunnable(this, s));
	}

	/**
	 * 构建子视图
	 */
	private void buildViews()
	{	// 视频窗口容器
		// Children are added in this order, so later ones draw on top: the container, the close
		// button, the count text, then the progress bar. The button and text get their positions
		// only in applyLayout.
		View layout = new RelativeLayout(getContext());
		layout.setBackgroundDrawable(containerBackground);
		videoContainer = (RelativeLayout)layout;
		addView(layout);
		
		// 关闭按钮
		layout = new ImageView(getContext());
		layout.setBackgroundDrawable(closeDrawable);
		layout.setClickable(true);
		layout.setOnClickListener(this);
		closeButton = (ImageView)layout;
		addView(layout);
		
		// 倒计时 显示
		layout = new TextView(getContext());
		((TextView)layout).setTextColor(-1);
		((TextView)layout).setTextSize(2, 16F);
		((TextView)layout).setGravity(17);
		layout.setBackgroundDrawable(countBackground);
		countText = (TextView)layout;
		addView(layout);
		
		// 加载 视频 时显示
		layout = new ProgressBar(getContext());
		// -2 is WRAP_CONTENT, and rule 13 is CENTER_IN_PARENT, which keeps the loading spinner
		// centered over everything.
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -2);
		layoutparams.addRule(13);
		loadingBar = (ProgressBar)layout;
		addView(layout, layoutparams);
	}

	/**
	 * 加载素材文件
	 */
	private void loadDrawables()
	{
		try
		{
			// The first failed load stops the rest, leaving it and the later drawables null, so
			// those views get no background.
			closeDrawable = AssetLoader.loadDrawable(getContext(), "solretix_window_btn_close.png");
			countBackground = AssetLoader.loadDrawable(getContext(), "solretix_window_num_bg.png");
			containerBackground = AssetLoader.loadDrawable(getContext(), "solretix_window_background.9.png");
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}

	/**
	 * 创建 视频 组件
	 */
	final void attachVideoPlayer()
	{
		// Creates the player only once and reuses it afterwards. It needs videoContainer, which
		// buildViews sets and release clears.
		if (videoPlayer == null)
		{
			videoPlayer = new VideoPlayerView(getContext(), playerListener);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			layoutParams.addRule(13);
			videoPlayer.setLayoutParams(layoutParams);
			videoContainer.addView(videoPlayer);
		}
	}

	final void showVideo()
	{
		// videoPlayer must already exist, so attachVideoPlayer has to run first.
		videoPlayer.setVisibility(View.VISIBLE);
		refreshVisibility();
	}

	/**
	 * 修改视图
	 */
	public void refreshVisibility()
	{
		// A count of zero or less hides the badge, so a view with no countdown shows only the
		// close button.
		boolean showCountdown = countdownSeconds > 0;
		if (showCountdown)
		{
			countText.setText(Integer.toString(countdownSeconds));
			countText.setVisibility(View.VISIBLE);
		}
		else
		{
			countText.setVisibility(View.GONE);
		}
		
		if (showClose)
		{
			closeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			closeButton.setVisibility(View.GONE);
		}
		
		setVisibility(View.VISIBLE);
	}

	/**
	 * The argument is not read. CountdownTask passes 0 and a close click passes 1, and both paths
	 * cancel any countdown and send message 2.
	 */
	public void dismiss(int i)
	{
		post(new ViewUpdateRunnable(this));
		if (countdownTask != null)
		{
			countdownTask.cancel();
			handler.sendEmptyMessage(2);
		}
		else
		{
			handler.sendEmptyMessage(2);
		}
	}

	public void applyLayout(int position1, int width, int height)
	{
		position = position1;
		widthDp = width;
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// A height of -1 given to the constructor means the display's height in pixels is used.
		if (screenHeight == -1)
		{
			screenHeight = displayMetrics.heightPixels;
		}
		// Default video height is 70% of the screen, e.g. 1280 px gives 896. A width of -1 stays
		// -1, which the layout params treat as MATCH_PARENT with 10 dp side margins.
		int mvHeight = (int)(screenHeight * 0.7D);	// 视频 高
		if (height > -1)
		{
			mvHeight = dpToPx(displayMetrics, height);
		}
		int mvWidth = width;	// 视频 宽
		if (width > -1)
		{
			mvWidth = dpToPx(displayMetrics, width);
		}
		RelativeLayout.LayoutParams layoutParams = null;
		layoutParams = new RelativeLayout.LayoutParams(mvWidth, mvHeight);
		
		// By default the badge sits 75 dp from the screen's right edge. The close button goes 40
		// dp right of it, both are 32 dp squares, and both sit 14 dp above the container's top.
		int buttonLeft = displayMetrics.widthPixels - dpToPx(displayMetrics, 75);
		int topMartin = 0;
		if (width == -1)
		{
			layoutParams.leftMargin = dpToPx(displayMetrics, 10);
			layoutParams.rightMargin = dpToPx(displayMetrics, 10);
		}
		if ((position1 & 16) > 0)
		{
			layoutParams.addRule(13);
			// Shift binds looser than minus, so this is half the free height less 14 dp: screen
			// 1280, container 896 at density 2 gives 192 - 28 = 164.
			topMartin = (screenHeight - mvHeight >> 1) - dpToPx(displayMetrics, 14);
			if (width > -1)
			{
				// With a fixed width, the buttons align to the centered container's right edge:
				// half of screen width plus container width, less 75 dp.
				buttonLeft = (displayMetrics.widthPixels + mvWidth >> 1) - dpToPx(displayMetrics, 75);
			}
		}
		else
		{	// else default
			layoutParams.topMargin = dpToPx(displayMetrics, 40);
			topMartin = layoutParams.topMargin - dpToPx(displayMetrics, 14);
		}
		
		// Bit 1 with a fixed width measures the buttons from the container's width alone, clamped
		// so they never go left of 0.
		if (((position1 & 1) > 0) && width > -1)
		{
			buttonLeft = mvWidth - dpToPx(displayMetrics, 75);
			if (buttonLeft < 0)
			{
				buttonLeft = 0;
			}
		}
		// Bits 2, 4 and 8 add ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM. Bit 8
		// also drops the top margin and puts the buttons 14 dp above a bottom-aligned container.
		if ((position1 & 2) > 0)
		{
			layoutParams.addRule(11);
		}
		if ((position1 & 4) > 0)
		{
			layoutParams.addRule(10);
		}
		if ((position1 & 8) > 0)
		{
			layoutParams.addRule(12);
			layoutParams.topMargin = 0;
			topMartin = screenHeight - mvHeight - dpToPx(displayMetrics, 14);
		}
		videoContainer.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(-2, -2);
		layoutparams1.topMargin = topMartin;
		layoutparams1.leftMargin = buttonLeft;
		layoutparams1.height = this.dpToPx(displayMetrics, 32);
		layoutparams1.width = this.dpToPx(displayMetrics, 32);
		countText.setLayoutParams(layoutparams1);
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
		layoutParams2.topMargin = topMartin;
		layoutParams2.leftMargin = buttonLeft + dpToPx(displayMetrics, 40);
		layoutParams2.height = this.dpToPx(displayMetrics, 32);
		layoutParams2.width = this.dpToPx(displayMetrics, 32);
		closeButton.setLayoutParams(layoutParams2);
		if (needsRemeasure)
		{
			onMeasure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
		}
	}

	public static int dpToPx(DisplayMetrics displaymetrics, int i)
	{
		// Rounds to the nearest pixel: 75 dp at density 1.5 is 112.5, plus 0.5, cast to 113.
		return (int)((double)((float)i * displaymetrics.density) + 0.5D);
	}

	public void playVideo(String s)
	{
		postVideo(s);
	}

	public void markStarted()
	{
		// Guard so message 1 reaches the handler only once per view, however many times playback
		// reports a start.
		if (!countdownStarted)
		{
			countdownStarted = true;
			handler.sendEmptyMessage(1);
		}
	}

	public void startCountdown()
	{
		// countdownSeconds must be set before this call. The first tick runs at once, then one per
		// second on a new Timer thread.
		countdownTask = new CountdownTask(this, countdownSeconds);
		(new Timer()).schedule(countdownTask, 0L, 1000L);
		markStarted();
	}

	public void release()
	{
		// After this, videoContainer is null, so applyLayout and attachVideoPlayer cannot follow
		// release.
		if (countdownTask != null)
		{
			countdownTask.cancel();
		}
		if (videoPlayer != null)
		{
			videoPlayer.stopPlayback();
			videoPlayer.setVisibility(View.GONE);
		}
		removeAllViews();
		videoContainer = null;
		setVisibility(View.GONE);
	}

	public void onClick(View view)
	{
		dismiss(1);
	}

	protected void onLayout(boolean flag, int i, int j, int k, int l)
	{
		// A taller layout is adopted as the new height. When the view gets shorter and is centered
		// or bottom-aligned, both buttons move up by the lost height, halved when centered: 1280
		// to 1000 centered moves them 140 px.
		if (l - j > screenHeight)
		{
			screenHeight = l - j;
			needsRemeasure = true;
			needsRemeasure = false;
		}
		else if (l - j < screenHeight && ((position & 16) > 0 || (position & 8) > 0))
		{
			int move = screenHeight - (l - j);
			move = (position & 16) > 0 ? move >> 1 : move;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)countText.getLayoutParams();
			layoutParams.topMargin -= move;
			countText.setLayoutParams(layoutParams);
			layoutParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
			layoutParams.topMargin -= move;
			closeButton.setLayoutParams(layoutParams);
			screenHeight = l - j;
		}
		super.onLayout(flag, i, j, k, l);
	}
}
