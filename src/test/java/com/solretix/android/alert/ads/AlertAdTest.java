/*
 * Robolectric tests for the alert ad SDK, run against AdServer, which is started once for the
 * class and keeps a log of every request it receives. Because that log grows across tests,
 * device() records its length in mark and sent() only looks at later requests, matching each by
 * URL and by text in its decrypted body. shownStrip() starts the SDK through BootReceiver and
 * waits until the first banner is attached. tap() and deliver() replay a finger press and a
 * manifest broadcast the way the system would. The static switches in AlertAds are reset before
 * every test, so each test starts from the same answers.
 */
package com.solretix.android.alert.ads;

import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obtatec.aora.weather.AutoLocateTest;
import com.solretix.android.alert.parameter.AdInfoDatabase;
import com.solretix.android.alert.parameter.BootReceiver;
import com.solretix.android.alert.utill.DeviceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.AdServer;
import standin.AlertAds;

@RunWith(RobolectricTestRunner.class)
public class AlertAdTest {
	Application app;
	Activity activity;
	/**
	 * Index into AdServer.requests() where this test's own requests begin; tests that restart
	 * sending move it forward, so that earlier requests are not counted.
	 */
	int mark;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once per class, so all tests share one server and one request log, which is why
		// each test keeps its own mark.
		AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		AdServer.stop();
	}

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// The permission is granted so that reading the device and subscriber ids set on the next
		// lines is allowed.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("860000000000002");
		shadowOf(phone).setSubscriberId("460000000000002");
		// External storage is reported as mounted because the download tests expect their files
		// under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These AlertAds fields are static, so a value one test sets would leak into the next;
		// served=1 makes the app ad come first, and show=false leads to the hidden-strip case in
		// the first test.
		AlertAds.served = 0;
		AlertAds.show = true;
		// Taken before the activity is built, so requests the activity triggers fall after the
		// mark and are counted.
		mark = AdServer.requests().size();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}


	/** Whether a request to url whose decrypted parameters hold param reached the stand-in since the mark. */
	boolean sent(String url, String param) {
		// Only the requests from mark to the current end are scanned; requests from earlier tests
		// sit below mark and are skipped.
		for (AdServer.Request r : AdServer.requests().subList(mark, AdServer.requests().size())) {
			// An empty param matches any request to the URL, since every text contains "", which
			// is how the tests assert that no request was sent at all.
			if (("http://" + r.host + r.path).equals(url) && AlertAds.text(r).contains(param)) {
				return true;
			}
		}
		return false;
	}

	/** Starts the SDK as MainActivity does and waits for the strip to be let show. */
	AdView shownStrip() throws InterruptedException {
		BootReceiver.startAlertAd(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The SDK adds its strip as the last child of the content view, so the last child is
		// taken.
		final AdView strip = (AdView) content.getChildAt(content.getChildCount() - 1);
		// Waits until a banner exists and is attached, because the first ad is loaded in the
		// background before it can be tapped or read.
		waitFor(() -> strip.bannerView.currentView != null && strip.bannerView.currentView.getParent() != null);
		return strip;
	}

	void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up come at the same point and time, with no move in between, so the touch
		// counts as a plain click.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// Advances the main looper's clock by 600 ms so that work the tap posts with a delay, such
		// as opening the browser, has run before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void startReportsFirstUseChecksInstallsAndShowsOrHidesStripAsScored() throws Exception {
		// A model name with a double quote checks that the upinfo body carries it escaped, as "Tab
		// 7\"" inside the JSON.
		ShadowBuild.setModel("Tab 7\"");
		AdView strip = shownStrip();
		assertEquals(View.VISIBLE, strip.getVisibility());
		strip.release();
		waitFor(() -> sent("http://ads.example/adreq/a/u/upinfo.action", "\"c\":\"com.obtatec.aora.weather\"")
				&& sent("http://ads.example/adreq/a/u/upinfo.action", "\"d\":\"Tab 7\\\"\"")
				&& sent("http://tc.winads.cn/adreq/a/u/pn.action", "com.obtatec.aora.weather,")
				&& sent("http://ads.example/adreq/a/r/cs.action", "\"e\":\"com.obtatec.aora.weather\""));
		// After the first start, keepFirst/firstDate holds "330003" and AlreadyInstall/time equals
		// today's date stamp.
		waitFor(() -> "330003".equals(DeviceUtil.getPreference(app, "keepFirst", "firstDate"))
				&& DeviceUtil.getDateStamp().equals(DeviceUtil.getPreference(app, "AlreadyInstall", "time")));

		AlertAds.show = false;
		// An empty score, together with show=false, drives the case where the new score is "3" and
		// the strip stays hidden.
		DeviceUtil.putPreference(app, "AdScore", "score", "");
		// The mark is moved so that the asserts below see only requests from this second start.
		mark = AdServer.requests().size();
		BootReceiver.startAlertAd(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		AdView hidden = (AdView) content.getChildAt(content.getChildCount() - 1);
		waitFor(() -> "3".equals(DeviceUtil.getPreference(app, "AdScore", "score")));
		// The sleep and the one-second idle give background work time to post its results, so a
		// later request or visibility change would be seen.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, hidden.getVisibility());
		// After the hidden start, no ad request, upinfo or pn report may have been sent.
		assertFalse(sent("http://api.adhost.example/adreq/a/f/ad.action", ""));
		assertFalse(sent("http://ads.example/adreq/a/u/upinfo.action", ""));
		assertFalse(sent("http://tc.winads.cn/adreq/a/u/pn.action", ""));
	}

	@Test
	public void stripShowsEachAdInTurn() throws Exception {
		AdView strip = shownStrip();
		final AdBannerView first = strip.bannerView.currentView;
		assertEquals("今日天气早知道", first.titleView.getText().toString());
		assertEquals("点击查看详细预报", first.subtitleView.getText().toString());
		assertTrue(first.imageView.getDrawable() != null);
		// Rotation: a new banner replaces the first one, and the first is set to GONE rather than
		// left visible.
		waitFor(() -> strip.bannerView.currentView != first && first.getVisibility() == View.GONE);
		AdBannerView second = strip.bannerView.currentView;
		assertEquals("示例应用下载", second.titleView.getText().toString());
		assertEquals(View.VISIBLE, second.getVisibility());
		// Showing a null ad sets the static BannerView.bannerHeight to 0.
		strip.showAd(null);
		assertEquals(0, BannerView.bannerHeight);
		strip.release();
	}

	@Test
	public void tapOnLinkAdReportsClickAndOpensBrowser() throws Exception {
		AdView strip = shownStrip();
		tap(strip.bannerView.currentView);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tc.winads.cn/alert/page.html", browser.getDataString());
		// A tap on a link ad hides the strip as well as opening the page.
		assertEquals(View.GONE, strip.getVisibility());
		// The click report carries "f":"1" and the clicked ad's id, alert-1, under "d".
		waitFor(() -> sent("http://tc.winads.cn/adreq/a/u/adsc.action", "\"f\":\"1\""));
		assertTrue(sent("http://tc.winads.cn/adreq/a/u/adsc.action", "\"d\":\"alert-1\""));
	}

	@Test
	@Config(qualifiers = "w480dp")
	public void tapWhoseFingerMovesOnCentredStripClicksAndIconTouchHidesIt() throws Exception {
		AdView strip = shownStrip();
		AdBannerView shown = strip.bannerView.currentView;
		long now = SystemClock.uptimeMillis();
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The finger moves by 2 px and 1 px before lifting, and that still counts as a click.
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 7, 6, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 7, 6, 0));
		// Just after the click, the icon is still inside the banner and animating; the page opens
		// only after the 600 ms idle.
		assertSame(shown, shown.iconView.getParent());
		assertNotNull(shown.iconView.getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("http://tc.winads.cn/alert/page.html", shadowOf(app).getNextStartedActivity().getDataString());

		// A second shownStrip() adds another strip, whose banner is used for the icon touch.
		strip = shownStrip();
		shown = strip.bannerView.currentView;
		// A down event 5 px from the right edge at y 25 hides the strip by itself, without any up
		// event.
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.getWidth() - 5, 25, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void stripFromALayoutShowsAdsTakesClicksAndStops() throws Exception {
		// Built from an empty attribute set, as inflation from a layout would build it, instead of
		// through BootReceiver.
		final AdView strip = new AdView(activity, Robolectric.buildAttributeSet().build());
		activity.addContentView(strip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// A strip from a layout does not start by itself; requestAd with the app's package name
		// begins loading.
		strip.requestAd(app.getPackageName(), false);
		waitFor(() -> strip.bannerView.currentView != null && strip.bannerView.currentView.getParent() != null);
		tap(strip.bannerView.currentView);
		assertEquals("http://tc.winads.cn/alert/page.html", shadowOf(app).getNextStartedActivity().getDataString());
		strip.stop();
	}

	@Test
	public void anAnswerWithNoAdGivesNoAd() {
		// An answer whose head appid is "error" gives null, not an empty ad.
		assertNull(AdJsonParser.parseAdResponse("{\"ad\":{\"head\":{\"appid\":\"error\"}}}"));
	}

	/** An app ad whose download is at url. */
	static AdInfo appAd(String id, String url) {
		AdInfo ad = new AdInfo();
		ad.setAppId(id);
		ad.setAppName(id);
		// setFieldJ holds the download URL, which the test reads back through getDownloadUrl()
		// when it runs the task.
		ad.setFieldJ(url);
		return ad;
	}

	@Test
	public void queuedDownloadsKeepTheirOwnNoticeAndAFailedOneIsToldSo() throws Exception {
		List<Runnable> queued = new ArrayList<>();
		List<AdInfo> failed = new ArrayList<>();
		AdInfo served = appAd("alert-2", "http://tc.winads.cn/alert/app.apk?from=alert");
		AdInfo missing = appAd("alert-3", "http://tc.winads.cn/none/gone.apk");
		ApkDownloadTask first = new ApkDownloadTask(app, served);
		ApkDownloadTask second = new ApkDownloadTask(app, missing);
		second.setOnDownLoadListener(new OnDownLoadListener() {
			public void onDownloadFailed(AdInfo ad) {
				failed.add(ad);
			}

			public void onDownloadFinished(String packageName, AdInfo ad) {
			}
		});
		// both wait behind another download, as the serial executor holds them, then run in turn
		first.executeOnExecutor(queued::add, new String[] { served.getDownloadUrl() });
		second.executeOnExecutor(queued::add, new String[] { missing.getDownloadUrl() });
		// The tasks run here one after the other on the test thread, so each posts its own
		// notification before the next starts; the second task's file does not exist, so its
		// failure reaches the listener.
		for (Runnable download : queued) {
			download.run();
		}
		NotificationManager notices = (NotificationManager) app.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(notices).getAllNotifications().size());
		// Once done, the failed download is reported and both notices are gone, so no notice is
		// left behind for either task.
		waitFor(() -> failed.size() == 1 && shadowOf(notices).getAllNotifications().isEmpty());
		assertSame(missing, failed.get(0));
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/app.apk");
		// The download that succeeds is saved as winAds/app.apk, and an activity is started with
		// that file's URI.
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void tapOnAppAdDownloadsNotifiesProgressAndAsksToInstall() throws Exception {
		// served=1 makes the first ad shown an app ad, so the tap starts a download instead of
		// opening a page.
		AlertAds.served = 1;
		AdView strip = shownStrip();
		tap(strip.bannerView.currentView);
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/app.apk");
		// Polls every 20 ms, for up to 10 s (500 × 20 ms), until the saved file is as large as the
		// APK the server sends.
		for (int i = 0; i < 500 && apk.length() < new File("stubs/servers/standin/alert/app.apk").length(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		NotificationManager notices = (NotificationManager) app.getSystemService(NotificationManager.class);
		boolean progress = false;
		// Runs main looper tasks one at a time, up to 50, checking after each whether any notice's
		// text starts with the progress prefix, because later updates may replace the progress
		// notice before it is seen.
		for (int i = 0; i < 50 && !progress; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			for (Notification n : shadowOf(notices).getAllNotifications()) {
				progress |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("已经下载");
			}
		}
		assertTrue("progress shown", progress);
		// After the download, loadedAds holds the ad under the package name read from the
		// downloaded APK.
		waitFor(() -> BannerView.loadedAds.containsKey("com.example.adapp"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The download report names the package under "f".
		waitFor(() -> sent("http://api.adhost.example/adreq/a/u/das.action", "\"f\":\"com.example.adapp\""));
		waitFor(() -> shadowOf(notices).getAllNotifications().isEmpty());
	}

	/** Whether an install report is still being sent. */
	static boolean reporting() {
		// Scans every live thread; one whose class is named InstallSubmitThread means an install
		// report is still in flight.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("InstallSubmitThread")) {
				return true;
			}
		}
		return false;
	}

	/** Hands a broadcast to the alert receivers that the manifest gives it, as the system does. */
	void deliver(Intent intent) throws Exception {
		int delivered = 0;
		// Lists the receivers the manifest registers for this intent, builds each alert receiver
		// with its no-argument constructor and calls onReceive with the application context.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (receiver.activityInfo.name.startsWith("com.solretix.android.alert.")) {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
				delivered++;
			}
		}
		// Exactly one alert receiver must take the broadcast, which also checks the manifest
		// entry.
		assertEquals(1, delivered);
	}

	@Test
	public void packageAddedReportsInstallOrKeepsItForTheNextStart() throws Exception {
		AdInfo ad = new AdInfo();
		ad.setAppId("alert-2");
		ad.setAdType("1");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adapp"));
		BannerView.loadedAds.put("com.example.adapp", ad);
		deliver(added);
		// With the ad known for this package, PACKAGE_ADDED sends an install report that names the
		// package under "e".
		waitFor(() -> sent("http://ads.example/adreq/a/u/das.action", "\"e\":\"com.example.adapp\""));

		// With the server stopped, the second report cannot be sent; once the report thread ends,
		// it is kept as one row in AdInfoUnUpload.
		AdServer.stop();
		BannerView.loadedAds.put("com.example.adapp", ad);
		deliver(added);
		waitFor(() -> !reporting());
		assertEquals(1, AdInfoDatabase.loadUnuploadedAds(app, "AdInfoUnUpload").size());
		AdServer.start();
		mark = AdServer.requests().size();
		AlertAds.show = false;
		// The next start of the SDK sends the stored report, which names the ad under "d", and
		// empties the table, even though show=false hides the strip.
		BootReceiver.startAlertAd(activity);
		waitFor(() -> sent("http://ads.example/adreq/a/u/das.action", "\"d\":\"alert-2\"") && !reporting());
		assertTrue(AdInfoDatabase.loadUnuploadedAds(app, "AdInfoUnUpload").isEmpty());
	}

	@Test
	public void cellLocatingAsksTheLocationServiceOrGivesNothing() throws Exception {
		// CellLocator reads these static managers, so they must be set before locate() is called;
		// with no cell location set, it gives null.
		AdState.connectivityManager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		AdState.telephonyManager = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		assertNull(new CellLocator().locate());

		GsmCellLocation cell = new GsmCellLocation();
		// GSM cell with LAC 4100 and CID 12345 on operator 46000; the answer comes back as
		// "lat,lng#province,city,street".
		cell.setLacAndCid(4100, 12345);
		shadowOf(AdState.telephonyManager).setCellLocation(cell);
		shadowOf(AdState.telephonyManager).setNetworkOperator("46000");
		assertEquals("39.9042,116.4074#北京市,北京市,长安街", new CellLocator().locate());

		NetworkInfo ctnet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// A mobile network whose extra info is "ctnet", combined with a CDMA cell, drives the CDMA
		// request below.
		ctnet.setExtraInfo("ctnet");
		shadowOf(AdState.connectivityManager).setActiveNetworkInfo(ctnet);
		CdmaCellLocation cdma = new CdmaCellLocation();
		cdma.setCellLocationData(12345, 0, 0, 13824, 4);
		shadowOf(AdState.telephonyManager).setCellLocation(cdma);
		shadowOf(AdState.telephonyManager).setNetworkOperator("46003");
		mark = AdServer.requests().size();
		assertEquals("39.9042,116.4074#北京市,北京市,长安街", new CellLocator().locate());
		AdServer.Request request = AdServer.requests().get(mark);
		// The country code sent is "460", the first three digits of operator "46003".
		assertTrue(new String(request.body, "UTF-8").contains("\"home_mobile_country_code\":\"460\""));
	}

	@Test
	@Config(shadows = AutoLocateTest.Addresses.class)
	public void locationFixReachesPrefsAndDestroyStopsTheRequest() throws Exception {
		// Called once before any request, so it must cope with no location request in progress.
		AlertOnDestoryLocation.onDestoryLocation(activity);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(LocationManager.class);
		LocationService.requestLocation(activity);
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		AlertOnDestoryLocation.onDestoryLocation(activity);
		// Stopping the request clears LocationService.locationClient and removes the listener from
		// the LocationManager.
		assertNull(LocationService.locationClient);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setThoroughfare("长安街");
		// The Addresses shadow answers the geocoding lookup with this one address.
		AutoLocateTest.Addresses.found = Collections.singletonList(address);
		LocationService.requestLocation(activity);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The elapsed realtime is set to now, so the location is fresh when it is given.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		waitFor(() -> !LocationService.locating);
		// Stored as "lat,lng#admin area,locality,thoroughfare" together with today's date string.
		assertEquals("39.9,116.4#北京市,北京市,长安街", DeviceUtil.getPreference(app, "location", "locationdataNew"));
		assertEquals(DeviceUtil.getDateString(), DeviceUtil.getPreference(app, "location", "locationdateNew"));
	}

	static List<View> windows(WindowManager windows) {
		// The shadow keeps the views added to the WindowManager, so a new floating window shows up
		// in this list.
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void floatingVideoWindowOpensCountsDownAndCloses() throws Exception {
		String video = "http://tc.winads.cn/alert/video.mp4";
		// Registers a 2000 ms video, so the countdown starts at 2.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(2000, 0));
		WindowManager windows = (WindowManager) app.getSystemService(WindowManager.class);
		int before = windows(windows).size();
		FloatingWindowHelper.show(activity, video);
		waitFor(() -> windows(windows).size() == before + 1);
		View decor = windows(windows).get(before);
		// The floating window is the view added after the count taken in "before"; its content's
		// first child is the AdWindowView.
		final AdWindowView window = (AdWindowView) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// With first argument 16, the countdown sits 75 dp inside the right edge of a 200 dp box
		// centred on the screen: (widthPixels + 200 dp) / 2 − 75 dp.
		window.updateLayout(16, 200, -1);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) window.countdownText.getLayoutParams();
		assertEquals((metrics.widthPixels + AdWindowView.dpToPx(metrics, 200)) / 2 - AdWindowView.dpToPx(metrics, 75),
				place.leftMargin);
		// With first argument 1, the box starts at the left edge, so the margin is 200 dp − 75 dp.
		window.updateLayout(1, 200, -1);
		assertEquals(AdWindowView.dpToPx(metrics, 200) - AdWindowView.dpToPx(metrics, 75),
				((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).leftMargin);
		window.updateLayout(16, 200, -1);
		window.layout(0, 0, metrics.widthPixels, 400);
		int top = ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).topMargin;
		// Shrinking the height from 400 to 300 px moves the countdown up by 50 px, half of the 100
		// px lost.
		window.layout(0, 0, metrics.widthPixels, 300);
		assertEquals(top - 50, ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).topMargin);
		// The shadow's fake holder never creates a surface by itself, so its callbacks are called
		// here to start playback.
		for (SurfaceHolder.Callback callback : shadowOf(window.videoPlayer).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(window.videoPlayer.getHolder());
		}
		waitFor(() -> window.countdown == 2);
		assertEquals(View.VISIBLE, window.getVisibility());
		// Once the video ends, the window is removed and the countdown text shows a number below
		// 2.
		waitFor(() -> windows(windows).size() == before);
		assertTrue(Integer.parseInt(window.countdownText.getText().toString()) < 2);
	}
}
