/*
 * Shows a banner ad container and runs its request cycle. The constructor that gets an attribute
 * set, or startAdRequst, starts a one-time first-install request and schedules the static
 * refreshTimer, which runs RefreshTimerTask against this view at the clamped interval. Changes in
 * visibility, window attachment and window focus restart or cancel that single shared timer.
 * Becoming visible calls requestFreshAd, which starts an AdRequestThread guarded by the requesting
 * flag. A download goes through downloadAd into AppDownloadTask, and its success callback records
 * the ad by package name in adsByPackage for BootReceiver to match later. Many fields are static,
 * so every AdView instance shares one timer, one context and the same ad maps.
 */
package com.solretix.android.banner.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solretix.android.banner.parameter.AdType;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * 广告显示的view
 */
public class AdView extends RelativeLayout implements OnDownLoadListener
{

	protected Dialog progressDialog;

	Dialog adDialog;

	/**
	 * The in-app browser dialog of the last click.
	 */
	Dialog browserDialog;

	/**
	 * Current ad.
	 */
	AdData currentAd = null;

	Handler responseHandler = new AdMessageHandler(this);

	Handler clickHandler = new AdClickHandler(this);

	/**
	 * Background thread for the first ad request after installation.
	 */
	Thread initThread = new UpInfoThread(this);

	/**
	 * 
	 */
	protected static boolean sessionStarted = false;

	/**
	 * Static timer used to request new ads.
	 */
	private static Timer refreshTimer;

	/**
	 * The estimated height of the displayed ad in pixels.
	 */
	static int adHeight = 0;

	/**
	 * The estimated width of the displayed ad in pixels.
	 */
	static int adWidth = 320;

	protected static boolean testing = false;
	/**
	 * Created on the first constructor call and then shared, so it is bound to the looper of the
	 * thread that built the first AdView.
	 */
	static Handler mainHandler;

	/**
	 * Every constructor overwrites this, so it always holds the context of the most recently
	 * created AdView.
	 */
	static Context appContext;

	static ArrayList adList = new ArrayList();

	/**
	 * Maps an installed package name to the ad whose download produced it: onDownloadSucceeded
	 * fills it, and BootReceiver reads the entry and removes it. It lives only in memory, so
	 * entries are lost when the process ends.
	 */
	protected static HashMap adsByPackage = new HashMap();

	/**
	 * The {extra, adId} pair of each ad shown.
	 */
	static ArrayList pendingAds = new ArrayList();

	AdBannerView bannerView;

	AdBannerView nextBannerView;

	Context context = null;

	ADClickListener clickListener;

	ADListener listener;

	String smsNumber = "";

	byte[] responseBytes;
	/**
	 * The interval between refreshing ads.
	 */
	private int refreshInterval = 10;

	/**
	 * requestFreshAd reads this: when its size code is 200008, a request may go out while the view
	 * is hidden.
	 */
	AdData lastAd;
	/**
	 * Whether the view is attached to a window.
	 */
	private boolean attached;

	boolean initialized = false;

	/**
	 * Set just before an AdRequestThread starts; while it is true, requestFreshAd starts no
	 * further thread.
	 */
	boolean requesting;

	boolean pending;

	/**
	 * When true and no banner is held, getVisibility reports GONE whatever the real flag is.
	 */
	private boolean hideWithoutAd;

	/**
	 * Set on attach so the next onWindowFocusChanged leaves the timer alone, because
	 * onAttachedToWindow has just restarted it.
	 */
	private boolean skipFocusChange = false;

	/**
	 * Initialize ad container.
	 * 
	 * @param appContext
	 *            parent activity
	 * @param attrs
	 *            set of attributes
	 */
	public AdView(Context appContext, AttributeSet attrs)
	{
		this(appContext, attrs, 0);
	}

	/**
	 * Initialize ad container.
	 * 
	 * @param appContext
	 *            parent activity
	 */
	public AdView(Context appContext)
	{
		this(appContext, null, 1);
	}

	/**
	 * Both public constructors end up here. Only a non-null attribute set starts the first-install
	 * request and, when the view is visible, the refresh timer, so an AdView built with a null
	 * attribute set needs startAdRequst or startAd to begin.
	 */
	private AdView(Context appContext, AttributeSet attrs, int i)
	{
		super(appContext, attrs);

		AdView.appContext = appContext;
		AdView.sessionStarted = true;
		attached = true;
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		if (mainHandler == null)
		{
			mainHandler = new Handler();
		}

		// Location tracking starts only when the network is up, and any failure is swallowed so
		// construction goes on.
		if (Utilities.isNetworkAvailable(appContext))
		{
			try
			{
				LocationHelper.start(appContext);
			} catch (Exception ex)
			{
			}
		}
		// Get parameters from AndroidManifest
		if (attrs != null)
		{
			this.startInitialRequest(appContext);
			if (super.getVisibility() == View.VISIBLE)
			{
				this.scheduleRefresh(this.refreshInterval);
			}
		}
	}

	/**
	 * 根据refreshInterval设置定时刷新广告。
	 * 
	 * @param param
	 *            广告刷新时间间隔
	 */
	private void scheduleRefresh(int param)
	{
		// The interval is in seconds and is clamped: zero or less turns refresh off, 1 to 9
		// becomes 10, and more than 600 becomes 600. For example, 5 refreshes every 10 s and 900
		// every 600 s.
		if (param <= 0)
		{
			param = 0;
		} else if (param < 10)
		{
			param = 10;
		} else if (param > 600)
		{
			param = 600;
		}

		if (param == 0)
		{
			this.setAutoRefresh(false, 0, 0);
		} else
		{
			this.setAutoRefresh(true, param, 0);
		}
	}

	/**
	 * 安装后首次广告请求
	 * 
	 * @param context
	 */
	private void startInitialRequest(Context context)
	{
		// Runs only with a network, when the keepFirst/firstDate preference reads as empty, and
		// when the thread is still NEW. A Thread can start only once, so this view makes this
		// request at most once.
		if (Utilities.isNetworkAvailable(appContext)
				&& "".equals(Utilities.getPreference(appContext, "keepFirst", "firstDate"))
				&& initThread.getState() == Thread.State.NEW)
		{
			initThread.start();
		}
	}

	@Override
	public void onDownloadFailed()
	{
	}

	final void submitAdInfo(Context context, String extra, String adIds, int submitType)
	{
		// Nothing is sent in test mode or while requests are limited.
		if (AdRequestBuilder.isTestMode(context) || Utilities.isRequestLimited(context))
		{
			return;
		}

		try
		{
			String path = "http://adserver.example/adreq/a/r/n/show_ad.action";
			byte full[] = AdRequestBuilder.buildFullRequest(context, extra, adIds, submitType,
					AdType.BANNER.getValue(), "", 0, "");

			// At most two attempts. A reply that parses ends the loop; a null parse waits 200 ms
			// and tries again. Any exception drops the submission without notice.
			for (int i = 0; i < 2; i++)
			{
				byte result[] = AdRequester.postRequest(context, path, full);

				String decrypt = DesCipher.decrypt(result, AdRequestBuilder.secondaryKey);

				AdData adItem = AdParser.parseAdItem(decrypt, "a");
				if (adItem != null)
				{

					String status = adItem.getStatus();
					System.out.println("tp: " + submitType + "cd: " + status);
					// For status 100000, the cached records are also cleared before the loop ends.
					if ("100000".equals(status))
					{
						AdCache.clearRecords(context);
					}
					break;
				} else
				{
					Thread.sleep(200);
				}
			}
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * Animates the current banner container from the view.
	 */
	private void animateBannerOut(AdBannerView banner, int param)
	{
		Context context = this.getContext();
		Animation animation = null;

		// The outgoing banner is hidden at once, and AdAnimationListener is given the banner and
		// the style code.
		banner.setVisibility(View.GONE);

		switch (param)
		{
		case 0: // 向右移出屏外
			animation = new TranslateAnimation(0, this.getWidth(), 0, 0);
			animation.setDuration(500L);
			break;
		case 1: // 向上移出屏外
			animation = new TranslateAnimation(0, 0, 0, -this.getHeight());
			animation.setDuration(500L);
			break;
		case 2: // 透明动画
			animation = new AlphaAnimation(1, 0);
			animation.setDuration(500L);
			animation.startNow();
			break;
		case 3: // 翻转
			float depth = 0.0F * this.getWidth();
			animation = new Rotate3dAnimation(180, 0, this.getWidth() / 2.0F, this.getHeight() / 2.0F, depth, context,
					false);
			animation.setDuration(500L);
			break;
		}
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AdAnimationListener(this, banner, param));

		// Apply the animation.
		if (this.bannerView != null)
		{
			// Style 3 rotates the whole container; the other styles animate each non-null child of
			// the current bannerView separately.
			if (param == 3)
			{
				this.startAnimation(animation);
			} else
			{
				if (this.bannerView.bannerImageView != null)
					this.bannerView.bannerImageView.startAnimation(animation);
				if (this.bannerView.gifView != null)
					this.bannerView.gifView.startAnimation(animation);
				if (this.bannerView.nameView != null)
					this.bannerView.nameView.startAnimation(animation);
				if (this.bannerView.descView != null)
					this.bannerView.descView.startAnimation(animation);
				if (this.bannerView.closeImageView != null)
					this.bannerView.closeImageView.startAnimation(animation);
			}
		}
	}

	void downloadAd(AdData ad)
	{
		// The network is checked first, then mounted external storage; each failure shows a toast
		// and returns. A null ad does nothing. An ad whose id is already downloading only shows a
		// toast, so a repeated click does not start a second download for that id.
		boolean isSDCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean isNetConnected = Utilities.isNetworkAvailable(this.context);

		if (!isNetConnected)
		{
			Toast.makeText(this.context, "未检测到网络，请连接后重试", Toast.LENGTH_LONG).show();
			return;
		}
		if (!isSDCardMounted)
		{
			Toast.makeText(this.context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
			return;
		}
		String appName;
		if (ad != null)
		{
			appName = ad.getName();
			boolean isLoading = AppDownloadTask.isDownloading(ad.getAdId());
			if (isLoading)
			{
				Toast.makeText(appContext, appName + "正在下载中", Toast.LENGTH_LONG).show();
				return;
			}
			startDownload(ad);
		}
	}

	/**
	 * Enables or disables the request timer used to fetch new ads. If enabled,
	 * uses the given refresh period and start delay in seconds.
	 */
	final void setAutoRefresh(boolean enable, int intervalPeriod, int startDelay)
	{
		synchronized (this)
		{
			// The timer is static, so at most one exists across all AdViews. Enabling while one
			// exists changes nothing, which is why callers disable first to restart with new
			// values. Seconds become milliseconds: (true, 10, 3) fires first after 3000 ms and
			// then every 10000 ms.
			if (enable && intervalPeriod > 0 && AdView.refreshTimer == null)
			{
				AdView.refreshTimer = new Timer();
				AdView.refreshTimer.schedule(new RefreshTimerTask(this), startDelay * 1000, intervalPeriod * 1000);
			} else if ((!enable || intervalPeriod == 0) && AdView.refreshTimer != null)
			{

				AdView.refreshTimer.cancel();
				AdView.refreshTimer = null;
			}
		}
	}

	private void startDownload(AdData ad)
	{
		// The task reports back to this view through OnDownLoadListener and gets the ad's click
		// content as its argument.
		AppDownloadTask task = new AppDownloadTask(this.context, ad);
		task.setOnDownLoadListener(this);
		task.execute(ad.getClickContent());
		Toast.makeText(appContext, "开始下载应用：" + ad.getName(), Toast.LENGTH_LONG).show();
	}

	final void requestFreshAd()
	{
		// super.getVisibility reads the raw flag and skips the hideWithoutAd override.
		if (super.getVisibility() != View.VISIBLE && (this.lastAd == null || !"200008".equals(this.lastAd.getAdSize())))
		{// 自定义大小不隐藏
			Log.w("solreTix", "Cannot requestFreshAd() when the AdView is not visible.  "
					+ "Call AdView.setVisibility(View.VISIBLE) first.");
		} else if (this.requesting)
		{
			if (Log.isLoggable("solreTix", Log.DEBUG))
			{
			}
		} else
		{
			this.requesting = true;
			new AdRequestThread(this).start();
		}
	}

	private void removeBanner()
	{
		try
		{
			// The view is detached before its resources are released, and the field is cleared so
			// hasBanner turns false. Exceptions are printed and otherwise ignored.
			if (this.bannerView != null)
			{
				this.removeView(this.bannerView);
				this.bannerView.releaseResources();
				this.bannerView = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadSucceeded(String packageName, AdData ad)
	{
		// Writes a file named by the ad id that holds the publisher id, the banner type value, a
		// fixed string and the timestamp token, one per line. It then submits the result on its
		// own thread and records the ad under the package name for BootReceiver.
		Utilities.writeFile(ad.getAdId(),
				AdRequestBuilder.getPublisherId(appContext) + "\n" + AdType.BANNER.getValue() + "\n1.12.11.26\n"
						+ AdRequestBuilder.getTimestampToken(appContext),
				false);
		/* 立刻发送下载result */
		new AdSubmitThread(this, ad, packageName).start();
		AdView.adsByPackage.put(packageName, ad);
	}

	protected void hideAd()
	{
		// The shared timer stops first. removeBanner also runs because setVisibility does nothing
		// when the view is already GONE.
		this.setAutoRefresh(false, 0, 0);
		this.setVisibility(View.GONE);
		this.removeBanner();
	}

	protected void showAd()
	{
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true if this AdView currently has a banner that can be displayed.
	 */
	public boolean hasBanner()
	{
		return this.bannerView != null;
	}

	/**
	 * Returns the visibility the next banner starts with: the AdView's own.
	 */
	static int getInitialVisibility(AdView adView)
	{
		// This calls the overridden getVisibility, so it can report GONE under hideWithoutAd.
		return adView.getVisibility();
	}

	/**
	 * Returns the visibility of the ad.
	 */
	@Override
	public int getVisibility()
	{
		if (this.hideWithoutAd && !this.hasBanner())
		{
			return View.GONE;
		} else
		{
			return super.getVisibility();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		// Restarts the shared timer with no delay and sets skipFocusChange, so the focus callback
		// after attachment does not restart it a second time.
		this.skipFocusChange = true;
		this.setAutoRefresh(false, 0, 0);
		this.setAutoRefresh(true, this.refreshInterval, 0);
		this.attached = true;

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Cancels the timer, dismisses any shared ad dialog, stops the location client and clears
		// its started flag, then releases the banner.
		AdView.sessionStarted = true;
		this.attached = false;
		this.setAutoRefresh(false, 0, 0);
		if (AdDialogHolder.dialog != null)
		{
			AdDialogHolder.dialog.dismiss();
		}

		if (LocationHelper.locationClient != null)
		{
			LocationHelper.locationClient.stop();
			LocationHelper.locationStarted = false;
		}
		this.removeBanner();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeansureSpec, int heightMeansureSpec)
	{
		super.onMeasure(widthMeansureSpec, heightMeansureSpec);
		// Keeps the width RelativeLayout measured but forces the height to the shared adHeight,
		// which starts at 0.
		this.setMeasuredDimension(this.getMeasuredWidth(), AdView.adHeight);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		AdView.sessionStarted = true;
		// Gaining focus restarts the timer with a 3 s start delay and dismisses any shared dialog;
		// losing focus cancels the timer. The flag is cleared at the end, so only the first
		// callback after attachment is skipped.
		if (!this.skipFocusChange)
		{
			if (hasWindowFocus)
			{
				// When gaining focus, clear any previous requests and
				// auto-refresh.
				this.setAutoRefresh(false, 0, 0);
				this.setAutoRefresh(hasWindowFocus, this.refreshInterval, 3);
			} else
			{
				this.setAutoRefresh(hasWindowFocus, 0, 0);
			}
			if (hasWindowFocus && AdDialogHolder.dialog != null)
			{
				AdDialogHolder.dialog.dismiss();
			}
		}
		this.skipFocusChange = false;
	}

	/**
	 * 设置点击图片时回调
	 */
	public void setADClickListener(ADClickListener listener)
	{
		synchronized (this)
		{
			clickListener = listener;
		}
	}

	/**
	 * 设置监听广告获取成功或失败
	 */
	public void setListener(ADListener listener)
	{
		synchronized (this)
		{
			this.listener = listener;
		}
	}

	/**
	 * 用户id
	 */
	public void setPublishId(String publishId)
	{
		// Passed to a static AdRequestBuilder setter rather than kept on this view.
		AdRequestBuilder.setPublisherId(publishId);
	}

	/**
	 * 设置测试模式
	 */
	public void setTestMode(Boolean testMode)
	{
		// Unboxing throws NullPointerException on a null argument.
		AdRequestBuilder.setTestMode(testMode.booleanValue());
	}

	/**
	 * Sets the visibility of this container and its content.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		// Acts only when the raw flag really changes, so calling it with the current value sends
		// no request. Children get the new value first. Then VISIBLE asks for a fresh ad, and any
		// other value drops the banner.
		if (super.getVisibility() != visibility)
		{
			synchronized (this)
			{
				int count = this.getChildCount();
				for (int i = 0; i < count; i++)
					this.getChildAt(i).setVisibility(visibility);
				super.setVisibility(visibility);
				if (visibility == View.VISIBLE)
				{
					// If the AdView is becoming visible, request a fresh ad.
					this.requestFreshAd();
				} else
				{
					// Otherwise, release the banner.
					this.removeBanner();
					this.invalidate();
				}
			}
		}
	}

	public void startAd(Context context)
	{
		// Restarts the timer only when the view is visible.
		if (super.getVisibility() == View.VISIBLE)
		{
			this.setAutoRefresh(false, 0, 0);
			this.setAutoRefresh(true, this.refreshInterval, 0);
		}
	}

	/**
	 * 开启广告请求
	 */
	public void startAdRequst()
	{
		// Same start sequence as the constructor that gets an attribute set.
		this.startInitialRequest(appContext);
		if (super.getVisibility() == View.VISIBLE)
		{
			this.scheduleRefresh(this.refreshInterval);
		}

	}

	public void stopAd(Context context)
	{
		this.setAutoRefresh(false, 0, 0);
	}

}
