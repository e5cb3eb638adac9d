/*
 * Robolectric tests for the banner ad SDK, run against AdServer, which is started once for the
 * class and logs every request it gets. Each test notes in firstRequest where its own requests
 * begin, and sent() decrypts the later ones to a path into JSONObjects, so a test asserts by field
 * letter. showAd() attaches an AdView, waits for its first banner and stops its refresh timer, so
 * a test moves to the next ad itself with requestFreshAd(). click() feeds ads straight to the
 * click handler, tap() and find() drive and search views, and install() replays PACKAGE_ADDED. The
 * @After step stops the AdView and clears the static publisher id, so neither carries into the
 * next test.
 */
package com.solretix.android.banner.ads;

import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtatec.aora.weather.AutoLocateTest;
import com.solretix.android.banner.utill.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.AdServer;
import standin.BannerAds;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	/**
	 * Base URL of the content the server sends: page.html, ad101.png, adtwo.apk and ad.mp4.
	 */
	static final String CONTENT = "http://bn3d.adserver.example/standin/";
	Application app;
	Activity activity;
	AdView adView;
	/**
	 * Length of AdServer's request log when this test began; sent() skips everything below it.
	 */
	int firstRequest;

	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		AdServer.stop();
	}

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("860000000000002");
		shadowOf(tm).setSubscriberId("460001234567890");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		firstRequest = AdServer.requests().size();
	}

	@After
	public void stopAds() {
		if (adView != null) {
			// Stops the view's refresh so that it does not keep requesting during the next test.
			adView.stopAd(activity);
		}
		// The publisher id is static on AdRequestBuilder, so a test that sets one would otherwise
		// change later requests.
		AdRequestBuilder.setPublisherId(null);
	}


	/** The decrypted requests of this test to the paths ending so. */
	List<JSONObject> sent(String pathEnd) {
		List<JSONObject> texts = new ArrayList<JSONObject>();
		List<AdServer.Request> all = AdServer.requests();
		for (AdServer.Request r : all.subList(firstRequest, all.size())) {
			if (r.path.endsWith(pathEnd)) {
				try {
					// A body that does not parse as JSON becomes an AssertionError, so the test
					// fails on the request and not later on a missing field.
					texts.add(new JSONObject(BannerAds.text(r)));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		return texts;
	}

	/**
	 * An AdView as a layout inflates it, attached to the screen, showing its first ad; its refresh
	 * timer stopped so that the test refreshes it.
	 */
	AdView showAd() throws Exception {
		adView = new AdView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(adView);
		// requesting must also be false, otherwise a request still running could replace the
		// banner after the test reads it.
		waitFor(() -> adView.hasBanner() && !adView.requesting);
		// With the timer stopped, the next ad appears only when the test calls requestFreshAd().
		adView.stopAd(activity);
		return adView;
	}

	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The up event comes 10 ms after the down at the same point, so it is a click without a
		// move.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands an ad to the click handler as a tapped banner does. */
	void click(String clickType, String target) {
		AdData ad = new AdData();
		ad.setAdId("102");
		ad.setName("快手记账");
		ad.setClickType(clickType);
		ad.setClickContent(target);
		// The ad goes in the Bundle under "adInfo", as a tapped banner hands it over, and idle()
		// runs the handler before returning.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("adInfo", ad);
		msg.setData(b);
		adView.clickHandler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// Searches depth-first in child order, so the list order follows the view tree; leaves
		// stop at the instanceof check.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void attachedAdViewShowsAnAdThenTheNext() throws Exception {
		showAd();
		AdBannerView first = adView.bannerView;
		assertEquals("好运日历", first.nameView.getText().toString());
		assertEquals(first, adView.getChildAt(0));
		adView.requestFreshAd();
		// Waits until nextBannerView is a new banner and the request is over, so its name is
		// final.
		waitFor(() -> adView.nextBannerView != first && !adView.requesting);
		AdBannerView next = adView.nextBannerView;
		assertEquals("快手记账", next.nameView.getText().toString());
		assertEquals(adView, next.getParent());
		assertEquals(View.VISIBLE, next.getVisibility());
		// A single ban_ad.action request covered both the first and the second ad.
		assertEquals(1, sent("ban_ad.action").size());
	}

	static String id(AdData ad) {
		return ad == null ? null : ad.getAdId();
	}

	@Test
	public void adListIsFilteredCachedAndRotatedByShows() throws Exception {
		// Of these six, 102 carries this app's package under "o", 103 has "r" of -1 and 104 has
		// "t" of this model + "@0"; the parser drops these three.
		JSONArray ads = new JSONArray().put(BannerAds.ad("101", "a", "", "1", ""))
				.put(BannerAds.ad("102", "b", "", "1", "").put("o", app.getPackageName()))
				.put(BannerAds.ad("103", "c", "", "1", "").put("r", "-1"))
				.put(BannerAds.ad("104", "d", "", "1", "").put("t", android.os.Build.MODEL + "@0"))
				.put(BannerAds.ad("105", "e", "", "1", "").put("t", "0@1"))
				.put(BannerAds.ad("106", "f", "", "1", ""));
		JSONObject list = new JSONObject().put("ad", new JSONObject().put("head", new JSONObject().put("appid", "x"))
				.put("body", new JSONObject().put("ads", ads)));
		List<String> kept = new ArrayList<String>();
		for (Object ad : AdParser.parseAdList(app, list.toString())) {
			kept.add(id((AdData) ad));
		}
		// Only 101, 105 and 106 are kept, in their list order.
		assertEquals(java.util.Arrays.asList("101", "105", "106"), kept);

		String today = Utilities.getCurrentDate();
		// With no show records, 101 comes first; after one show of 101, 105 with no shows is
		// picked.
		assertEquals("101", id(AdCache.findAd(app, new Object[0])));
		AdCache.addRecord(app, "101", "r101", today);
		assertEquals("105", id(AdCache.findAd(app, new Object[0])));
		AdCache.addRecord(app, "105", "r105", today);
		AdCache.addRecord(app, "105", "r105", today);
		// 105 now has two shows and 106 is excluded, so 101 with one show is picked.
		assertEquals("101", id(AdCache.findAd(app, new Object[] { "106" })));
		AdCache.updateStatus(app, new String[] { "101" });
		AdCache.removeAdsOfPackage(app, "banner", "com.example.ad106");
		// After updateStatus on 101 and the removal of the com.example.ad106 ads, only 105 is
		// left, and excluding it gives null.
		assertEquals("105", id(AdCache.findAd(app, new Object[0])));
		assertNull(AdCache.findAd(app, new Object[] { "105" }));
		List<String> shows = new ArrayList<String>();
		for (ConfigBean record : AdCache.getRecords(app)) {
			shows.add(record.getUrl() + "#" + record.getContent());
		}
		// Records keep the ad id as url and its show count as content, so 101 shows once and 105
		// twice.
		assertEquals(java.util.Arrays.asList("101#1", "105#2"), shows);
		AdCache.clearRecords(app);
		assertTrue(AdCache.getRecords(app).isEmpty());
	}

	@Test
	public void withoutNetworkTheAdViewStaysHidden() throws Exception {
		// No active network: the view reports failure, measures 0 px high, adds no banner and
		// sends no ad request.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		final boolean[] failed = { false };
		adView = new AdView(activity);
		adView.setListener(new ADListener() {
			public void onReceiveAd(AdView view) {
			}

			public void onFailedToReceiveAd(AdView view) {
				failed[0] = true;
			}
		});
		activity.setContentView(adView);
		waitFor(() -> failed[0]);
		shadowOf(Looper.getMainLooper()).idle();
		adView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		assertEquals(0, adView.getMeasuredHeight());
		assertEquals(0, adView.getChildCount());
		assertTrue(sent("ban_ad.action").isEmpty());
	}

	@Test
	public void publicControlsActOnTheShownBanner() throws Exception {
		final List<String> events = new ArrayList<String>();
		adView = new AdView(activity);
		adView.setPublishId("pub-42");
		adView.setListener(new ADListener() {
			public void onReceiveAd(AdView view) {
				events.add("received");
			}

			public void onFailedToReceiveAd(AdView view) {
				events.add("failed");
			}
		});
		adView.setADClickListener(type -> events.add("click " + type));
		activity.setContentView(adView);
		adView.startAdRequst();
		// startAdRequst is called twice, but the events below show a single received.
		adView.startAdRequst();
		waitFor(() -> adView.hasBanner() && !adView.requesting && !sent("upinfo.action").isEmpty());
		// The publisher id goes out as "a" in the ad request and as "k" in upinfo.
		assertEquals("pub-42", sent("ban_ad.action").get(0).getString("a"));
		assertEquals("pub-42", sent("upinfo.action").get(0).getString("k"));
		tap(adView.bannerView);
		// Exactly one received and one click of type 1, so the double start did not deliver a
		// second ad.
		assertEquals(java.util.Arrays.asList("received", "click 1"), events);
		AdBannerView shown = adView.nextBannerView;
		adView.stopAd(activity);
		adView.startAd(activity);
		// After stop and start, the view goes on to the next ad instead of the first one.
		waitFor(() -> adView.nextBannerView != shown && !adView.requesting);
		assertEquals("快手记账", adView.nextBannerView.nameView.getText().toString());
	}

	@Test
	public void tapOpensTheBrowserDialogAndReportsShowAndClick() throws Exception {
		showAd();
		tap(adView.bannerView);
		assertTrue(adView.browserDialog.isShowing());
		WebView page = find(adView.browserDialog.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		assertEquals(CONTENT + "page.html", shadowOf(page).getLastLoadedUrl());
		// The in-app page has file access turned off and no "winadsdk" JavaScript interface.
		assertFalse(page.getSettings().getAllowFileAccess());
		assertNull(shadowOf(page).getJavascriptInterface("winadsdk"));
		waitFor(() -> sent("show_ad.action").size() == 2);
		// the show and the click are reported from two threads, so they may arrive in either order
		List<JSONObject> reports = sent("show_ad.action");
		// The show is the report with m "0"; its "l" is "101#1,", the ad id with its show count,
		// while the click, m "1", carries only "101".
		JSONObject show = reports.get("0".equals(reports.get(0).getString("m")) ? 0 : 1);
		assertEquals("0", show.getString("m"));
		assertEquals("101#1,", show.getString("l"));
		JSONObject click = reports.get(1 - reports.indexOf(show));
		assertEquals("1", click.getString("m"));
		assertEquals("101", click.getString("l"));
		List<ImageButton> buttons = find(adView.browserDialog.getWindow().getDecorView(), ImageButton.class,
				new ArrayList<ImageButton>());
		// The fifth image button in the dialog's view tree closes it.
		buttons.get(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(adView.browserDialog.isShowing());
	}

	@Test
	public void aBannerWithoutItsActionImageShowsAndTakesTapsThatMove() throws Exception {
		final List<Message> sentAds = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				sentAds.add(msg);
			}
		};
		AdData ad = new AdData();
		ad.setAdId("101");
		ad.setName("好运日历");
		ad.setClickPicUrl("");
		ad.setPrompt("0");
		AdBannerView banner = new AdBannerView(ad, activity, handler, handler);
		// below its parent's top, tapped with a slight move
		banner.layout(0, 100, 480, 175);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 6, 6, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 6, 6, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sentAds.size());

		// a banner whose taps show and hide its action image
		ad.setPrompt("1");
		AdBannerView toggle = new AdBannerView(ad, activity, handler, handler);
		tap(toggle);
		assertTrue(toggle.overlayShown);
		tap(toggle);
		assertFalse(toggle.overlayShown);
		assertEquals(1, sentAds.size());
	}

	@Test
	public void withoutTheStockBrowserTheLinkOpensInAnother() throws Exception {
		String page = CONTENT + "page.html";
		android.content.ComponentName browser = new android.content.ComponentName("com.example.browser",
				"com.example.browser.Browse");
		android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// A browser app for http links is registered, and checkActivities(true) makes starting an
		// activity that nothing handles fail.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app).checkActivities(true);
		// not on an activity, so the in-app browser dialog cannot open
		adView = new AdView(app);
		click("1", page);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse(page), view.getData());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
	}

	@Test
	public void anAdListWithoutBodyOrWithANonNumberIsNotTaken() throws Exception {
		JSONObject head = new JSONObject().put("appid", "x");
		// A list with no body gives null.
		assertNull(AdParser.parseAdList(app, new JSONObject().put("ad", new JSONObject().put("head", head)).toString()));
		// One ad with the non-number "ff" under "w" makes the whole list give null, not a shorter
		// list.
		JSONObject body = new JSONObject().put("ads", new JSONArray().put(BannerAds.ad("101", "a", "", "1", "").put("w", "ff")));
		assertNull(AdParser.parseAdList(app, new JSONObject().put("ad", new JSONObject().put("head", head).put("body", body))
				.toString()));
	}

	@Test
	public void signaturesHashAllBytesOfChineseText() {
		// Checks the hash of Chinese text against a fixed 32-digit uppercase hex digest.
		assertEquals("F809F5F6908329A19307F34BF2A27BD3", Md5Util.md5("好运日历"));
	}

	@Test
	public void cellLookupsWithoutNetworkOrOnCdmaBuildTheirRequest() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(tm).setNetworkOperator("46003");
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(9364, 3722);
		shadowOf(tm).setCellLocation(gsm);
		// LocationLookup reads these static managers, so they are set before it is built.
		DeviceInfo.telephonyManager = tm;
		DeviceInfo.connectivityManager = cm;
		LocationLookup lookup = new LocationLookup();
		// the stand-in of the lookup server answers
		assertNotNull(lookup.lookupLocation());

		CdmaCellLocation cdma = new CdmaCellLocation();
		cdma.setCellLocationData(3722, 0, 0, 13824, 9364);
		shadowOf(tm).setCellLocation(cdma);
		lookup.prepareCdmaCell();
		// From operator "46003" the country code is its first three digits, 460, and the network
		// code is the CDMA system id passed to setCellLocationData, 13824.
		assertEquals("460", lookup.requestJson.getString("home_mobile_country_code"));
		assertEquals("13824", lookup.requestJson.getString("home_mobile_network_code"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aVideoWindowOfGivenWidthPutsItsButtonsAtTheBoxsRightEdge() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		FloatingAdView window = new FloatingAdView(activity, new Handler(Looper.getMainLooper()), 800);
		window.applyLayout(16, 200, 100);
		// For first argument 16 the box is centred: its right edge is at (widthPixels + 200 dp) /
		// 2, and the count text sits 75 dp left of that edge.
		int right = (dm.widthPixels + FloatingAdView.dpToPx(dm, 200)) / 2;
		assertEquals(right - FloatingAdView.dpToPx(dm, 75),
				((RelativeLayout.LayoutParams) window.countText.getLayoutParams()).leftMargin);
		// For first argument 1 the box starts at the left edge, so the margin is 200 dp − 75 dp.
		window.applyLayout(1, 200, 100);
		assertEquals(FloatingAdView.dpToPx(dm, 200) - FloatingAdView.dpToPx(dm, 75),
				((RelativeLayout.LayoutParams) window.countText.getLayoutParams()).leftMargin);
		// a centred window's buttons move up by half of what its height loses, e.g. to the keyboard
		window.applyLayout(16, 200, 100);
		window.layout(0, 0, dm.widthPixels, 900);
		int top = ((RelativeLayout.LayoutParams) window.countText.getLayoutParams()).topMargin;
		window.layout(0, 0, dm.widthPixels, 800);
		// 900 to 800 px loses 100 px, so the top margin drops by 50.
		assertEquals(top - 50, ((RelativeLayout.LayoutParams) window.countText.getLayoutParams()).topMargin);
	}

	@Test
	public void clickTypesShowTheImageOrHandOverToAnotherApp() throws Exception {
		showAd();
		click("2", CONTENT + "ad101.png");
		// Type 2 first shows the progress dialog; once the image has loaded, that dialog closes
		// and an image dialog opens.
		assertTrue(ShadowDialog.getShownDialogs().contains(adView.progressDialog));
		waitFor(() -> AdDialogHolder.dialog != null && AdDialogHolder.dialog.isShowing());
		assertFalse(adView.progressDialog.isShowing());
		assertTrue(AdDialogHolder.view instanceof ImageView);
		// Clicking the image closes its dialog.
		AdDialogHolder.view.performClick();
		assertFalse(AdDialogHolder.dialog.isShowing());

		// Type 4 splits its content at '#': the part before is the message body and the part after
		// is the number to send it to.
		click("4", "好运来#10086");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:10086"), sms.getData());
		assertEquals("好运来", sms.getStringExtra("sms_body"));
		click("5", "10010");
		assertEquals(Uri.parse("tel:10010"), shadowOf(app).getNextStartedActivity().getData());
		click("6", "ads@example.com");
		assertEquals(Uri.parse("mailto:ads@example.com"), shadowOf(app).getNextStartedActivity().getData());
		// Type 7 opens an address as a geo: URI.
		click("7", "深圳市深南大道");
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
	}

	@Test
	public void queuedDownloadsKeepTheirOwnNotice() throws Exception {
		List<Runnable> queued = new ArrayList<>();
		for (String id : new String[] { "201", "202" }) {
			AdData ad = new AdData();
			ad.setAdId(id);
			ad.setName("快手记账");
			ad.setClickContent(CONTENT + "adtwo.apk");
			// both wait behind another download, as the serial executor holds them, then run in turn
			new AppDownloadTask(app, ad).executeOnExecutor(queued::add, ad.getClickContent());
		}
		for (Runnable download : queued) {
			download.run();
		}
		NotificationManager notices = (NotificationManager) app.getSystemService(NotificationManager.class);
		// Two downloads give two notices; neither replaces the other's.
		assertEquals(2, shadowOf(notices).getAllNotifications().size());
	}

	@Test
	public void downloadAdSavesTheApkAndAsksToInstall() throws Exception {
		AdBannerView first = showAd().bannerView;
		adView.requestFreshAd();
		waitFor(() -> adView.nextBannerView != first && !adView.requesting);
		// The second ad is a download ad, so tapping it saves the APK and starts the installer.
		tap(adView.nextBannerView);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The file is saved under winAds/BANNER/DOWNLOAD with the last segment of the ad's URL as
		// its name.
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/BANNER/DOWNLOAD/adtwo.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk.length() > 96 * 1024);
		waitFor(() -> !sent("das.action").isEmpty());
		JSONObject downloaded = sent("das.action").get(0);
		// The download report has "v" of "d", the ad id under "k" and this app's package under
		// "m".
		assertEquals("d", downloaded.getString("v"));
		assertEquals("102", downloaded.getString("k"));
		assertEquals(app.getPackageName(), downloaded.getString("m"));
		// adsByPackage is keyed by the downloaded APK's package, here this app's own.
		assertTrue(AdView.adsByPackage.containsKey(app.getPackageName()));
	}

	@Test
	public void marketInstallReportStartsTheInstaller() throws Exception {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.obtatec.aora.market";
		// An installed market package with versionCode 3560 makes type 8 hand the APK to it by
		// broadcast.
		market.versionCode = 3560;
		shadowOf(app.getPackageManager()).installPackage(market);
		showAd();
		click("8", CONTENT + "adtwo.apk?from=banner");
		waitFor(() -> AppDownloadTask.lastInstallPath != null);
		// The query string is dropped, so the path ends in /DOWNLOAD/adtwo.apk.
		assertTrue(AppDownloadTask.lastInstallPath.endsWith("/DOWNLOAD/adtwo.apk"));
		Intent toMarket = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.obtatec.aora.market.action.INSTALLAPK", toMarket.getAction());
		assertEquals(AppDownloadTask.lastInstallPath, toMarket.getStringExtra("apkpath"));
		String path = AppDownloadTask.lastInstallPath;
		// The market's report with resultcode 0 leads to the system installer being started on the
		// same path, after which lastInstallPath is cleared.
		app.sendBroadcast(new Intent("com.obtatec.aora.market.action.INSTALLREPORT").putExtra("resultcode", 0)
				.putExtra("resultmsg", "ok"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + path), install.getData());
		assertNull(AppDownloadTask.lastInstallPath);
	}

	/** The system's PACKAGE_ADDED broadcast, to the receiver the manifest names for it. */
	void install(String packageName) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// Only BootReceiver is called, and only if the manifest gives it PACKAGE_ADDED, so a
		// missing manifest entry fails the test.
		for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			if (receiver.activityInfo.name.equals(BootReceiver.class.getName())) {
				new BootReceiver().onReceive(app, added);
				return;
			}
		}
		throw new AssertionError("no PACKAGE_ADDED receiver");
	}

	@Test
	public void installedPackageIsReportedAndAFailedReportIsSentLater() throws Exception {
		adView = new AdView(activity);
		AdData ad = new AdData();
		ad.setAdId("102");
		// Records ad 102 as downloaded under package com.example.ad102, so that installing it is
		// reported.
		adView.onDownloadSucceeded("com.example.ad102", ad);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network, the install report is stored as one pending row, and the package is
		// removed from adsByPackage anyway.
		install("com.example.ad102");
		waitFor(() -> AdCache.loadPendingReports(app, "AdInfoUnUpload").size() == 1);
		assertFalse(AdView.adsByPackage.containsKey("com.example.ad102"));

		shadowOf(cm).setActiveNetworkInfo(network);
		// Installing any package with the network back sends the stored report and empties the
		// table.
		install("com.example.other");
		waitFor(() -> AdCache.loadPendingReports(app, "AdInfoUnUpload").isEmpty());
		JSONObject installed = null;
		for (JSONObject report : sent("das.action")) {
			// Keeps the last report whose "v" is "s", the install report; it carries ad id 102
			// under "k" and "80" under "q".
			installed = "s".equals(report.getString("v")) ? report : installed;
		}
		assertEquals("102", installed.getString("k"));
		assertEquals("80", installed.getString("q"));

		ad.setAdId("103");
		adView.onDownloadSucceeded("com.example.ad103", ad);
		// Server down this time rather than network off; the report is kept again and sent at the
		// next install.
		AdServer.stop();
		install("com.example.ad103");
		waitFor(() -> AdCache.loadPendingReports(app, "AdInfoUnUpload").size() == 1);
		AdServer.start();
		install("com.example.other");
		waitFor(() -> AdCache.loadPendingReports(app, "AdInfoUnUpload").isEmpty());
		List<JSONObject> reports = sent("das.action");
		assertEquals("103", reports.get(reports.size() - 1).getString("k"));
	}

	@Test
	@Config(shadows = AutoLocateTest.Addresses.class)
	public void firstRunReportLocationAndDailySyncReachTheServer() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setThoroughfare("深南大道");
		AutoLocateTest.Addresses.found = Collections.singletonList(address);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		position.setLatitude(22.54);
		position.setLongitude(114.06);
		position.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		adView = new AdView(activity);
		// A new AdView starts locating; the last known network location is turned into
		// "lat,lng#province,city,street".
		waitFor(() -> !"".equals(DeviceInfo.getLocationInfo(app)));
		assertEquals("22.54,114.06#广东省,深圳市,深南大道", DeviceInfo.getLocationInfo(app));

		activity.setContentView(adView);
		adView.startAdRequst();
		// Waits for the first-run mark keepFirst/firstDate = "330003" as well as the banner, so
		// the upinfo report has been sent.
		waitFor(() -> adView.hasBanner() && "330003".equals(Utilities.getPreference(app, "keepFirst", "firstDate")));
		JSONObject firstRun = sent("upinfo.action").get(0);
		assertEquals(app.getPackageName(), firstRun.getString("j"));
		assertEquals("22.54,114.06", firstRun.getString("g"));
		JSONObject adRequest = sent("ban_ad.action").get(0);
		assertEquals("22.54,114.06", adRequest.getString("k"));
		// The ad request sends the coordinates under "k" and, under "h", the URL-encoded province
		// and city without their 省 and 市 suffixes.
		assertEquals(URLEncoder.encode("广东,深圳", "UTF-8"), adRequest.getString("h"));

		// A syntime of 0 makes the next refresh send a sync, chan_ad.action, listing the ids
		// 101,102 under "f" and setting syntime anew.
		Utilities.putLong(app, "winadparams", "syntime", 0);
		waitFor(() -> !adView.requesting);
		adView.requestFreshAd();
		waitFor(() -> !sent("chan_ad.action").isEmpty() && !adView.requesting);
		assertEquals("101,102", sent("chan_ad.action").get(0).getString("f"));
		assertTrue(Utilities.getLong(app, "winadparams", "syntime") > 0);
		// The sync does not cause another ad request; ban_ad.action is still sent only once.
		assertEquals(1, sent("ban_ad.action").size());
	}

	@Test
	public void updateCheckAnsweredNoUpdateChangesNothing() throws Exception {
		SolretixUtil.checkUpdate(activity);
		waitFor(() -> !sent("updateApp.action").isEmpty());
		// The sleep and idle let any dialog the answer would open reach the main looper before
		// asserting that none was shown.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("weather", sent("updateApp.action").get(0).getString("a"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void floatingVideoWindowOpensCountsDownAndCloses() throws Exception {
		String video = CONTENT + "ad.mp4";
		// Registers a 2000 ms video, so the countdown starts at 2.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
		int windows = wm.getViews().size();
		OverlayAdLauncher.showOverlay(activity, video);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows + 1, wm.getViews().size());
		View window = wm.getViews().get(windows);
		FloatingAdView ad = find(window, FloatingAdView.class, new ArrayList<FloatingAdView>()).get(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		VideoPlayerView player = ad.videoPlayer;
		// The fake holder does not create a surface by itself, so its callbacks are called to
		// start playback.
		for (android.view.SurfaceHolder.Callback callback : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(player.getHolder());
		}
		waitFor(() -> ad.countdownSeconds == 2);
		assertEquals(View.VISIBLE, ad.countText.getVisibility());
		// When the video ends the window is removed, the view is GONE and the count has dropped
		// below 2.
		waitFor(() -> wm.getViews().size() == windows);
		assertTrue(Integer.parseInt(ad.countText.getText().toString()) < 2);
		assertEquals(View.GONE, ad.getVisibility());
	}
}
