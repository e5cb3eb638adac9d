/*
 * Shows one banner ad at a time and drives its refresh, stats reporting and app download. showAd
 * moves the current AdBannerView into previousView, builds a new one styled with this view's
 * colours, and posts an AdPlacementTask to a shared UI handler. fetchAd asks the ad server for an
 * ad, and requestFreshAd starts an AdRequestThread. A static Timer runs RefreshTask at the chosen
 * interval. That timer, the banner height, the application context and the recent and loaded ad
 * lists are all static, so every instance shares them. Downloads report back through
 * onDownloadFinished, which records the ad and forwards it to the registered listener.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solretix.android.alert.utill.AdType;
import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.DpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class BannerView extends RelativeLayout implements
		OnDownLoadListener {
	/**
	 * Passed to every AdBannerView as its close handler.
	 */
	private Handler closeHandler = new ClickHandler(this);
	private boolean goneWithoutAd;
	/**
	 * A single timer for every BannerView in the process; scheduleRefresh creates it and cancels
	 * it.
	 */
	private static Timer refreshTimer;
	/**
	 * showAd sets this to 50 dp in pixels when there is an ad and 0 when there is none, and
	 * onMeasure forces it as the measured height; all instances share it.
	 */
	public static int bannerHeight = 0;
	/**
	 * Banner width in dp, converted to pixels in showAd: 320 dp is 480 px at density 1.5.
	 */
	public static int bannerWidth = 320;
	/**
	 * Created by the first constructor to run and reused afterwards, so placement tasks run on
	 * that constructor's thread.
	 */
	private static Handler uiHandler;
	private int backgroundColor;
	private boolean attached;
	private String keywords;
	private int textColor;
	private int backgroundAlpha;
	private int refreshInterval = 10;
	ADListener adListener;
	OnDownLoadListener downLoadListener;
	Handler statusHandler;
	AdInfo pendingAd;
	AdInfo lastAd = null;
	boolean closed = false;
	boolean testing;
	Context context = null;
	String adMessage = "";
	protected static boolean initialized = false;
	protected static boolean focusLost = false;
	/**
	 * requestFreshAd sets this to stop a second request thread from starting; nothing in this
	 * class resets it.
	 */
	boolean requesting;
	/**
	 * The ad view being replaced. It stays null until the second showAd, because the first swap
	 * copies a null currentView.
	 */
	AdBannerView previousView;
	/**
	 * Every constructor overwrites this with the context it was given.
	 */
	static Context appContext;
	AdBannerView currentView;
	Handler loadHandler = new BannerViewHandler(this);
	/**
	 * Holds [nodeInfo, filePath] pairs for shown ads; this class only ever appends to it.
	 */
	static ArrayList recentAds = new ArrayList();
	public static boolean adEnabled = true;
	protected static boolean debugMode = false;
	/**
	 * Maps each package name to the AdInfo whose download finished.
	 */
	public static HashMap loadedAds = new HashMap();
	/**
	 * Built for each instance, but started only from the constructor's first-use check.
	 */
	Thread requestThread = new FirstUseSubmitThread(
			this);

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0, 0, 0);
	}

	public BannerView(AdView adView, Context context, int backgroundAlpha,
			int backgroundColor, int textColor, int refreshInterval,
			Handler handler) {
		this(context, null, backgroundAlpha, backgroundColor, textColor, refreshInterval);
		statusHandler = handler;

	}

	/**
	 * Colours start at background 0, text -1 and alpha 200, and non-zero arguments replace them.
	 * When attrs is given, attributes in the app's own namespace replace everything, falling back
	 * to defaults such as a 10-second refresh and testing true. For example, attrs without
	 * solreTixBackgroundAlpha give alpha 200 even when the argument was 255.
	 */
	public BannerView(Context context, AttributeSet attrs, int backgroundAlpha,
			int backgroundColor, int textColor, int refreshInterval) {
		super(context, attrs, 0);
		this.initialized = true;
		BannerView.appContext = context;// context
		this.backgroundColor = 0;
		this.textColor = -1;
		this.backgroundAlpha = 200;
		attached = true;
		if (backgroundColor != 0)
			this.backgroundColor = backgroundColor;
		if (textColor != 0)
			this.textColor = textColor;
		if (backgroundAlpha != 0) {
			this.backgroundAlpha = backgroundAlpha;
		}
		this.refreshInterval = refreshInterval;
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		// The attribute namespace is the standard res prefix followed by the host app's package
		// name.
		String scheme = "http://schemas.android.com/apk/res/";
		if (attrs != null) {
			scheme = scheme + appContext.getPackageName();
			testing = attrs.getAttributeBooleanValue(scheme, "solreTixTesting",
					true);
			this.textColor = attrs.getAttributeUnsignedIntValue(scheme,
					"solreTixTextColor", -1);
			this.backgroundColor = attrs.getAttributeUnsignedIntValue(scheme,
					"solreTixBackgroundColor", 0);
			keywords = attrs.getAttributeValue(scheme, "winAdkeywords");
			this.refreshInterval = attrs.getAttributeIntValue(scheme,
					"solreTixRefreshInterval", 10);
			this.backgroundAlpha = attrs.getAttributeUnsignedIntValue(scheme,
					"solreTixBackgroundAlpha", 200);
			setGoneWithoutAd(attrs.getAttributeBooleanValue(scheme,
					"isGoneWithoutAd", isGoneWithoutAd()));
		}
		// Applied through the setters, so the text colour is made opaque and any previous ad view
		// is restyled.
		setTextColor(this.textColor);
		setBackgroundColor(this.backgroundColor);
		setBackgroundAlpha(this.backgroundAlpha);
		if (uiHandler == null)
			uiHandler = new Handler();
		DeviceUtil.getScreenSizeCode(appContext);

		boolean networkUsable = DeviceUtil.isNetworkUsable(BannerView.appContext);// 判断网络是否可用
		// The first-use report thread starts only when the device is online and the
		// keepFirst/firstDate preference reads as an empty string.
		if (networkUsable) {
			String firstDate = DeviceUtil.getPreference(
					BannerView.appContext, "keepFirst", "firstDate");
			if ("".equals(firstDate))
				requestThread.start();
		}
	}

	/** Reports the result for an ad to the server, trying up to two times. */
	final void submitBannerInfo(Context context, String adId, String packageName, int result) {
		try {
			byte[] postData = AdKeys.buildPostData(context, adId, packageName, result,
					AdType.BANNER.getCode(), "", 0, "");
			String code = null;
			// An attempt fails only when the answer cannot be parsed into an AdInfo, and the loop
			// then waits 200 ms, so two failures leave code null and cost 400 ms. Any exception
			// ends the whole submit without a trace.
			for (int attempt = 0; attempt < 2; attempt++) {
				AdInfo answer = AdJsonParser.parseSingleAd(AdRequester.postAdData(context,
						"http://tc.winads.cn/adreq/a/u/adsc.action", postData), "a");
				if (answer == null) {
					Thread.sleep(200L);
					continue;
				}
				code = answer.getResultCode();
				break;
			}
			AdLog.logInfo("submitInfo", "banner submit bannerAdMessage result is == "
					+ result + "code is " + code);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides v at once, then animates the previous ad out over 500 ms with an accelerating curve.
	 * Fill-after keeps it in its end state. Kind 0 slides right by the width, 1 slides up by the
	 * height, 2 fades out, and 3 flips the whole banner about its centre. The caller must pass a
	 * kind from 0 to 3, since each case builds the animation used below; AnimateOutListener
	 * receives v and the kind.
	 */
	void animateOut(AdBannerView v, int i) {
		Context context = getContext();
		v.setVisibility(8);
		Animation animation = null;
		switch (i) {
		case 3: // '\003'
			animation = new FlipAnimation(180F, 0.0F, (float) getWidth() / 2.0F, 
					getHeight() / 2.0F, 0.0F * (float) getWidth(), context, false);
			animation.setDuration(500L);
			break;
		case 0: // '\0'
			animation = new TranslateAnimation(0.0F, getWidth(), 0.0F, 0.0F);
			animation.setDuration(500L);
			break;
		case 2: // '\002'
			animation = new AlphaAnimation(1.0F, 0.0F);
			animation.setDuration(500L);
			animation.startNow();
			break;
		case 1: // '\001'
			animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -getHeight());
			animation.setDuration(500L);
			break;
		}
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimateOutListener(this, v, i));
		// Nothing animates without a previous view. The flip runs on this whole layout, while the
		// other kinds run the same animation on each child view the previous ad has.
		if (previousView != null) {

			if (i == 3)
				startAnimation(animation);
			else {
				if (previousView.imageView != null)
					previousView.imageView.startAnimation(animation);
				if (previousView.gifView != null)
					previousView.gifView.startAnimation(animation);
				if (previousView.titleView != null)
					previousView.titleView.startAnimation(animation);
				if (previousView.subtitleView != null)
					previousView.subtitleView.startAnimation(animation);
				if (previousView.iconView != null)
					previousView.iconView.startAnimation(animation);
			}
		}
	}

	/**
	 * Cancelling the static timer stops refresh for every BannerView, not just this one; the
	 * previous ad view is then dropped.
	 */
	public void stop() {
		scheduleRefresh(false, 0, 0);
		removePreviousView();
	}

	/** Sets the refresh interval in seconds; 0 or less stops refreshing, else it is kept within 10 to 600. */
	public void setRefreshInterval(int interval) {
		if (interval <= 0) {
			interval = 0;
		} else if (interval < 10) {
			interval = 10;
		} else if (interval > 600) {
			interval = 600;
		}
		// scheduleRefresh leaves a running timer alone, so a new positive interval takes effect
		// only after the timer has been cancelled, for example by setRefreshInterval(0). A request
		// for 5 seconds becomes 10, and one for 900 becomes 600.
		if (interval == 0) {
			scheduleRefresh(false, 0, 0);
		} else {
			scheduleRefresh(true, interval, 0);
		}
	}

	public void setAdListener(ADListener adlistener) {
		synchronized (this) {
			adListener = adlistener;
		}
	}

	public void setDownLoadListener(OnDownLoadListener downloadlistener) {
		synchronized (this) {
			downLoadListener = downloadlistener;
		}
	}

	@Override
	public void onDownloadFailed(AdInfo ad) {

	}

	@Override
	public void onDownloadFinished(String packageName, AdInfo ad) {
		// Writes a file at the ad's file path holding the publisher id, the banner type code, a
		// fixed string and a device token, one per line.
		DeviceUtil.writeSystemFile(ad.getFilePath(), DeviceUtil
				.getPublisherId(appContext)
				+ "\n"
				+ AdType.BANNER.getCode()
				+ "\n9.12.12.14\n"
				+ DeviceUtil.createToken(appContext), false);

		// Reports the finished download on a background thread, then stores the ad under its
		// package name before forwarding, so loadedAds is already updated when the host's listener
		// runs.
		SubmitInfoThread runnable = new SubmitInfoThread(
				BannerView.this, ad, packageName);
		runnable.start();	
		loadedAds.put(packageName, ad);
		if (downLoadListener != null) {
			downLoadListener.onDownloadFinished(packageName, ad);
		}
	}

	public void setGoneWithoutAd(boolean gone) {
		this.goneWithoutAd = gone;
	}

	protected void show() {
		setVisibility(0);
	}

	public void setBackgroundAlpha(int alpha) {
		this.backgroundAlpha = alpha;
		if (previousView != null)
			previousView.setCornerRadius(alpha);
		invalidate();
	}

	public void showAd(AdInfo ad) {
		synchronized (this) {
			Context context = getContext();
			boolean firstAd = false;
			int visibility = -1;
			// firstAd is true whenever previousView is null, which is still the case on the second
			// call because the first call leaves previousView null.
			if (this.previousView == null) {
				firstAd = true;
			}
			// Read from super so that the goneWithoutAd rule in getVisibility does not hide the
			// new view.
			visibility = super.getVisibility();
			this.previousView = currentView;
			currentView = new AdBannerView(ad, context, closeHandler,
					loadHandler, statusHandler);
			int backgroundColor = getBackgroundColor();
			currentView.setBackgroundColor(backgroundColor);
			int textColor = getTextColor();
			currentView.setAdTextColor(textColor);
			int backgroundAlpha = getBackgroundAlpha();
			// The alpha value goes to setCornerRadius, as it does in setBackgroundAlpha.
			currentView.setCornerRadius(backgroundAlpha);
			currentView.setVisibility(visibility);
			// A null ad gives a zero-height banner. Otherwise the height is 50 dp, for example 100
			// px at density 2.0, where the 320 dp width becomes 640 px.
			if (ad != null) {
				bannerHeight = DpUtil.dpToPx(context, 50);
			} else {
				bannerHeight = 0;
			}
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					DpUtil.dpToPx(context, bannerWidth), bannerHeight);
			currentView.setLayoutParams(rl);
			// onAdLoaded fires for null ads too, before the placement task has run.
			if (adListener != null) {
				adListener.onAdLoaded(this);
			}
			if (ad != null) {
				String nodeInfo = ad.getNodeInfo();
				String urlId = ad.getFilePath();
				String[] info = { nodeInfo, urlId };
				// Once the list holds more than two entries, every later ad starts a stats thread;
				// this class never trims the list.
				recentAds.add(info);
				if (recentAds.size() > 2) {
					ShowStatsThread statsRunnable = new ShowStatsThread(
					        BannerView.this);
					statsRunnable.start();
				}
			}
			// Placement goes to AdPlacementTask on the UI handler's thread, with the visibility
			// read earlier and whether this was the first ad.
			uiHandler.post(new AdPlacementTask(BannerView.this,visibility, ad, firstAd));
		}
	}

	/**
	 * Returns null unless this view's own visibility is VISIBLE. Test mode or an emulator switches
	 * to the test endpoint, and the slot id is always 1.
	 */
	public Object fetchAd() {
		if (super.getVisibility() == View.VISIBLE) {
			Context context = getContext();
			boolean isTestMode = DeviceUtil.isTestMode(context);
			String slotid = "";
			String urlString = "a/f/ad.action";
			if (isTestMode || DeviceUtil.isEmulator(context)) {
				urlString = "a/t/testwave.action";
			}
			slotid = "1";
			String serviceUrl = "http://tc.winads.cn/adreq/" + urlString;

			return AdRequester.requestAd(context, testing, serviceUrl, slotid);
		}
		return null;
	}

	/**
	 * Needs the real visibility to be VISIBLE and no request already in flight; the work runs on
	 * an AdRequestThread.
	 */
	public void requestFreshAd() {
		if (super.getVisibility() != VISIBLE) {
			Log.w("solreTix",
					"Cannot requestFreshAd() when the AdView is not visible.  Call AdView.setVisibility(View.VISIBLE) first.");
			return;
		}
		// Nothing in this class clears requesting, so after the first call every later call
		// returns here until the flag is reset.
		if (requesting) {
			if (Log.isLoggable("solreTix", 3)) {
			}
			return;
		}
		requesting = true;
		(new AdRequestThread(this)).start();
	}

	public void setTextColor(int textColor) {
		// Forces full alpha: 0x336699 is stored as 0xff336699, and -1 stays -1. The previous view
		// gets the value as it was passed in.
		this.textColor = 0xff000000 | textColor;
		if (previousView != null)
			previousView.setAdTextColor(textColor);
		invalidate();
	}

	public int getBackgroundAlpha() {
		return this.backgroundAlpha;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	@Override
	public int getVisibility() {
		// Reports GONE while goneWithoutAd is on and there is no previous view, whatever
		// visibility was set. Internal checks read super.getVisibility to get around this rule.
		if ((goneWithoutAd) && (!hasPreviousView()))
			return View.GONE;
		return super.getVisibility();
	}

	public boolean isGoneWithoutAd() {
		return this.goneWithoutAd;
	}

	public boolean hasPreviousView() {
		return this.previousView != null;
	}

	public void removePreviousView() {
		try {
			if (previousView != null) {
				removeView(previousView);
				previousView.release();
				previousView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setVisibility(int visibility) {
		// Compares against the real visibility, so repeating a value does nothing; in particular
		// it does not request another ad.
		if (super.getVisibility() == visibility)
			return;
		synchronized (this) {
			int count = getChildCount();
			for (int i = 0; i < count; i++)
				getChildAt(i).setVisibility(visibility);
			// The super call must come before requestFreshAd, which refuses to run unless the real
			// visibility is already VISIBLE.
			super.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				requestFreshAd();
			} else {
				removePreviousView();
				invalidate();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window cancels the shared timer and drops the previous ad view.
		attached = false;
		scheduleRefresh(false, 0, 0);
		removePreviousView();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		// The height always comes from the static bannerHeight, so every banner measures 0 high
		// until showAd has set it for a non-null ad.
		setMeasuredDimension(measuredWidth, bannerHeight);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Only records a loss of focus in the static flag; gaining focus never clears it here.
		if (!hasWindowFocus) {
			focusLost = true;
		}
	}

	/** Schedule the next time to refresh. */
	void scheduleRefresh(boolean enabled, int dt, int now) {
		// Delays are in seconds: (true, 30, 0) runs RefreshTask at once and then every 30 000 ms.
		// Enabling while a timer exists changes nothing, and disabling or a zero period cancels
		// and clears the timer. A negative period with enabled true does neither.
		synchronized (this) {
			if (enabled && dt > 0) {
				if (refreshTimer == null) {
					refreshTimer = new Timer();
					refreshTimer.schedule(new RefreshTask(this), now * 1000, dt
							* 1000);
				}
			} else if ((!enabled || dt == 0) && refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		if (previousView != null)
			previousView.setBackgroundColor(color);
		invalidate();
	}

	/**
	 * Checks, in order, the network, mounted external storage, a non-null ad, and whether that
	 * ad's file path is already downloading. downloadApp runs only when all of these pass;
	 * otherwise a toast explains why, except for a null ad, which shows nothing.
	 */
	private void handleClick(AdInfo ad) {
		String appName = "";
		Toast shower;
		String sdState = Environment.getExternalStorageState();
		boolean hasExternalMemory = sdState.equals(Environment.MEDIA_MOUNTED);
		if (!DeviceUtil.isNetworkUsable(context)) {
			shower = Toast.makeText(context, "未检测到网络，请连接后重试", Toast.LENGTH_LONG);
			shower.show();
		} else {
			if (hasExternalMemory) {
				if (ad != null) {
					appName = ad.getAppName();
					String filePath = ad.getFilePath();
					if (ApkDownloadTask.isDownloading(filePath)) {
						shower = Toast.makeText(BannerView.appContext,
								appName + "正在下载中", Toast.LENGTH_LONG);
						shower.show();
					} else {
						downloadApp(ad);
					}
				}
			} else {
				shower = Toast.makeText(context, "请插入您的储存卡", Toast.LENGTH_LONG);
				shower.show();
			}
		}

	}

	/**
	 * Registers this view as the task's download listener and starts the task with the ad's
	 * download URL. The toast appears as soon as the task has been started.
	 */
	void downloadApp(AdInfo ad) {
		ApkDownloadTask task = new ApkDownloadTask(
				context, ad);
		task.setOnDownLoadListener(this);
		String downloadPath = ad.getDownloadUrl();
		task.execute(new String[] { downloadPath });
		Toast.makeText(BannerView.appContext,
				"开始下载应用：" + ad.getAppName(), Toast.LENGTH_LONG).show();
	}
}
