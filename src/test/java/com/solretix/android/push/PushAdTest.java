package com.solretix.android.push;

import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.aora.weather.R;
import com.solretix.android.push.util.PushHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;
import standin.PushAds;

@RunWith(RobolectricTestRunner.class)
public class PushAdTest {
	static final String RES = "http://ts3d.adservice.example/res/";
	Application app;
	int firstRequest;

	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		AdServer.stop();
	}

	/** A phone (device id and SIM), not an emulator, with a storage card. */
	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("860000000000002");
		shadowOf(phone).setSubscriberId("460001234567890");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field area = PushAdManager.class.getDeclaredField("cachedArea");
		area.setAccessible(true);
		area.set(null, null);
		MyService.adCache.clear();
		LocationUpdater.locationRequested = false;
		firstRequest = AdServer.requests().size();
	}


	/** This test's requests to the path, decrypted. */
	List<String> sent(String path) {
		List<String> texts = new ArrayList<String>();
		List<AdServer.Request> all = AdServer.requests();
		for (AdServer.Request request : all.subList(firstRequest, all.size())) {
			if (request.path.equals(path)) {
				texts.add(PushAds.read(request));
			}
		}
		return texts;
	}

	boolean sent(String path, String... parts) {
		for (String text : sent(path)) {
			boolean all = true;
			for (String part : parts) {
				all &= text.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** The alarm goes off: the push check runs in MyService. */
	void runCheck() {
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	static AdInfo ad(String id, int clickType, String clickUrl) {
		AdInfo ad = new AdInfo();
		ad.adId = id;
		ad.title = "标题" + id;
		ad.content = "内容" + id;
		ad.iconUrl = RES + "icon.png";
		ad.clickType = clickType;
		ad.clickUrl = clickUrl;
		ad.category = "2000-01-01@2099-12-31";
		ad.subCategory = "00:00@23:59";
		ad.videoUrl = "com.solretix.demo." + id;
		ad.badge = "1";
		ad.thumbnailUrl = "T" + id;
		ad.extra = "1";
		return ad;
	}

	/** The views of the type in the tree, in order. */
	static <T> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	List<AdWindowView> windows() {
		List<AdWindowView> found = new ArrayList<AdWindowView>();
		ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(WindowManager.class));
		for (View view : manager.getViews()) {
			find(view, AdWindowView.class, found);
		}
		return found;
	}

	@Test
	public void startPushAdFetchesTheAdsThenPushesEachOnceAndReportsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BootReceiver.startPushAd(activity);
		assertEquals(10 * 60000L, alarms().peekNextScheduledAlarm().interval);
		waitFor(() -> sent("/adreq/a/r/updateApp.action").size() == 1);

		runCheck();
		// the list is in: the next check comes after wait_time (1 minute)
		waitFor(() -> alarms().peekNextScheduledAlarm().triggerAtTime < System.currentTimeMillis() + 90000);
		assertEquals(5, PushHelper.getIntPref(app, "push", "push_times"));
		assertEquals(1, sent("/adreq/a/r/n/push_ad.action").size());
		assertTrue(notifications().isEmpty());

		runCheck();
		waitFor(() -> notifications().size() == 1 && sent("/adreq/a/u/adsc.action", "c=P1001", "d=4"));
		assertEquals(1, sent("/adreq/a/r/n/chan_ad.action").size());
		Notification shown = notifications().get(0);
		assertEquals("今日好天气", shown.tickerText.toString());
		View content = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("今日好天气\n出门前看看一周天气", ((TextView) content.findViewById(R.id.notify_text)).getText().toString());
		assertTrue(sent("/adreq/a/u/adsc.action", "c=P1001", "d=0"));

		runCheck();
		waitFor(() -> notifications().size() == 2 && sent("/adreq/a/u/adsc.action", "c=P1002", "d=4"));
		assertEquals(2, sent("/adreq/a/r/n/chan_ad.action").size());
		assertTrue(sent("/adreq/a/u/adsc.action", "c=P1002", "d=0"));
		assertNull(PushAdManager.requestAd(app, Boolean.FALSE, MyService.AD_URL, "82"));
		assertEquals(2, PushHelper.getIntPref(app, "push", "push_alreadytimes"));
	}

	@Test
	public void onlyAnAdInsideItsDateTimeLocatedAreaNetworkAndPackageRulesIsChosen() throws Exception {
		LocationUpdater.requestLocation(app);
		assertTrue(LocationUpdater.locationRequested);
		// the location SDK's answer
		new LocationReceiver().onReceive("{\"content\":{\"point\":{\"x\":\"116.4\",\"y\":\"39.9\"},"
				+ "\"addr\":{\"province\":\"北京市\",\"city\":\"北京市\",\"street\":\"长安街\"}}}");
		assertFalse(LocationUpdater.locationRequested);
		assertEquals("39.9,116.4#北京市,北京市,长安街", LocationUtil.getArea(app));
		PushHelper.setStringPref(app, "winadparams", "requestdate", PushHelper.getNetworkTime());
		PushHelper.setIntPref(app, "push", "push_times", 1);
		ArrayList ads = new ArrayList();
		ads.add(ad("old", 1, RES));
		((AdInfo) ads.get(0)).category = "2000-01-01@2000-12-31";
		ads.add(ad("night", 1, RES));
		((AdInfo) ads.get(1)).subCategory = "99:00@99:59";
		ads.add(ad("beijing", 1, RES));
		((AdInfo) ads.get(2)).expireDate = "北京,北京@-1";
		ads.add(ad("network", 1, RES));
		((AdInfo) ads.get(3)).tag = PushHelper.getApnCode(app);
		ads.add(ad("installed", 1, RES));
		((AdInfo) ads.get(4)).videoUrl = app.getPackageName();
		ads.add(ad("ok", 1, RES));
		AdStorage.saveAds(app, ads);

		AdInfo chosen = PushAdManager.requestAd(app, Boolean.FALSE, MyService.AD_URL, "82");
		assertEquals("ok", chosen.getAdId());
		assertEquals(5, AdStorage.getAds(app).size());
		assertFalse(AdStorage.getUpdateParams(app).isEmpty());
	}

	@Test
	public void signaturesHashAllBytesOfChineseText() {
		assertEquals("F809F5F6908329A19307F34BF2A27BD3", Md5Util.md5("好运日历"));
	}

	@Test
	public void aStoredPlaceWithAnEmptyCityStillChoosesAnAd() {
		LocationUpdater.requestLocation(app);
		new LocationReceiver().onReceive("{\"content\":{\"point\":{\"x\":\"116.4\",\"y\":\"39.9\"},"
				+ "\"addr\":{\"province\":\"北京市\",\"city\":\"\",\"street\":\"长安街\"}}}");
		PushHelper.setStringPref(app, "winadparams", "requestdate", PushHelper.getNetworkTime());
		PushHelper.setIntPref(app, "push", "push_times", 1);
		ArrayList ads = new ArrayList();
		ads.add(ad("ok", 1, RES));
		AdStorage.saveAds(app, ads);
		assertEquals("ok", PushAdManager.requestAd(app, Boolean.FALSE, MyService.AD_URL, "82").getAdId());
	}

	/**
	 * PushNotifier's statics as a new process has them (its class loaded afresh), drawn again while
	 * its first notification id would repeat the last one shown.
	 */
	static void newProcess() throws Exception {
		final ClassLoader loader = PushNotifier.class.getClassLoader();
		final String name = PushNotifier.class.getName();
		Field randomId;
		Field requestCode;
		do {
			Class<?> fresh = new ClassLoader(loader) {
				@Override
				protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
					if (!className.equals(name)) {
						return super.loadClass(className, resolve);
					}
					try {
						byte[] code = loader.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
						return defineClass(name, code, 0, code.length);
					} catch (java.io.IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			}.loadClass(name);
			randomId = fresh.getDeclaredField("randomId");
			requestCode = fresh.getDeclaredField("requestCode");
			randomId.setAccessible(true);
			requestCode.setAccessible(true);
		} while (randomId.getInt(null) + 1 == PushNotifier.randomId);
		PushNotifier.randomId = randomId.getInt(null);
		PushNotifier.requestCode = requestCode.getInt(null);
	}

	@Test
	public void anOlderPushOfAnEarlierProcessOpensItsOwnAd() throws Exception {
		newProcess();
		new PushNotifier(app, ad("older", 1, RES + "page.html")).show();
		waitFor(() -> notifications().size() == 1);
		newProcess();
		new PushNotifier(app, ad("newer", 1, RES + "page.html")).show();
		waitFor(() -> notifications().size() == 2);
		for (Notification shown : notifications()) {
			Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
			PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class, tapped).setup().get();
			assertEquals(shown.tickerText.toString(), ((TextView) page.findViewById(R.id.push_name)).getText().toString());
		}
	}

	@Test
	public void anImageStyleAdShowsItsImageAlone() throws Exception {
		AdInfo ad = ad("image", 1, RES);
		ad.targetUrl = "2";
		new PushNotifier(app, ad).show();
		waitFor(() -> notifications().size() == 1);
		View content = notifications().get(0).contentView.apply(app, new FrameLayout(app));
		ImageView image = (ImageView) content.findViewById(R.id.notify_pure_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, content.findViewById(R.id.notify_text).getVisibility());
	}

	@Test
	public void tappedPushOpensItsPageWhoseButtonOpensTheWebPageAndReportsTheClick() throws Exception {
		new PushNotifier(app, ad("web", 1, RES + "page.html")).show();
		waitFor(() -> notifications().size() == 1);
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class, tapped).setup().get();
		assertEquals("标题web", ((TextView) page.findViewById(R.id.push_name)).getText().toString());
		assertEquals("内容web", ((TextView) page.findViewById(R.id.content_text)).getText().toString());

		page.findViewById(R.id.pushbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		waitFor(() -> sent("/adreq/a/u/adsc.action", "c=web", "d=1"));

		WebView web = find(browser.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		assertFalse(web.getSettings().getAllowFileAccess());
		assertNull(shadowOf(web).getJavascriptInterface("winadsdk"));
		List<ImageButton> bar = find(browser.getWindow().getDecorView(), ImageButton.class, new ArrayList<ImageButton>());
		assertEquals(5, bar.size());
		bar.get(3).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(RES + "page.html"));
		bar.get(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(browser.isShowing());
	}

	@Test
	public void downloadFromThePageSavesTheAppAsksToInstallAndItsInstallIsReported() throws Exception {
		AdInfo ad = ad("game", 5, RES + "game.apk");
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/game.apk.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = ad.videoUrl;
		archive.applicationInfo = new ApplicationInfo();
		archive.applicationInfo.packageName = ad.videoUrl;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class,
				new Intent(app, PushContentActivity.class).putExtra("ad", ad)).setup().get();

		page.findViewById(R.id.pushbutton).performClick();
		final Notification[] progress = new Notification[1];
		final Intent[] install = new Intent[1];
		waitFor(() -> {
			for (Notification n : notifications()) {
				if ("正在下载应用".equals(String.valueOf(n.tickerText))) {
					progress[0] = n;
				}
			}
			install[0] = install[0] != null ? install[0] : shadowOf(page).getNextStartedActivity();
			return install[0] != null;
		});
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(PushAds.APP_SIZE, apk.length());
		assertTrue(progress[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("已经下载"));
		waitFor(() -> sent("/adreq/a/u/das.action", "c=game", "d=d", "e=http%3A%2F%2F"));
		waitFor(() -> MyService.adCache.containsKey("com.solretix.demo.game") && sent("/adreq/a/u/adsc.action", "c=game", "d=4"));

		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.solretix.demo.game")));
		waitFor(() -> sent("/adreq/a/u/das.action", "c=game", "d=s", "e=com.solretix.demo.game"));
		assertFalse(MyService.adCache.containsKey("com.solretix.demo.game"));
	}

	@Test
	public void twoAppsDownloadingSideBySideEachKeepItsProgressNotification() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ApkDownloadTask(activity, RES + "one.apk");
		ApkDownloadTask two = new ApkDownloadTask(activity, RES + "two.apk");
		new ApkDownloadTask(activity, RES + "one.apk");
		ApkDownloadTask three = new ApkDownloadTask(activity, RES + "three.apk");
		// as a device runs them, side by side
		two.download(RES + "two.apk");
		three.download(RES + "three.apk");
		assertEquals(2, notifications().size());
		ApkDownloadTask.downloadIds.clear();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theVideoWindowsButtonsSitAtTheRightOfItsBoxAndFollowItsHeight() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		AdWindowView window = new AdWindowView(app, new Handler(Looper.getMainLooper()), -1);
		window.applyLayout(Gravity.CENTER_VERTICAL, 200, -1);
		assertEquals((dm.widthPixels + 400) / 2 - 150, ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).leftMargin);
		window.applyLayout(1, 200, -1);
		assertEquals(400 - 150, ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).leftMargin);

		window.applyLayout(Gravity.CENTER_VERTICAL, -1, -1);
		int top = ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).topMargin;
		window.layout(0, 0, dm.widthPixels, dm.heightPixels);
		window.layout(0, 0, dm.widthPixels, dm.heightPixels - 200);
		assertEquals(top - 100, ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).topMargin);
		window.layout(0, 0, dm.widthPixels, dm.heightPixels);
		assertEquals(top, ((RelativeLayout.LayoutParams) window.countdownText.getLayoutParams()).topMargin);
	}

	@Test
	public void videoAdPlaysInAWindowOverTheScreenUntilItIsClosed() throws Exception {
		String video = RES + "ad.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class,
				new Intent(app, PushContentActivity.class).putExtra("ad", ad("video", 7, video))).setup().get();
		page.findViewById(R.id.pushbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows().size());
		AdWindowView window = windows().get(0);

		// the platform has no surface here: its callback is called as a device would
		window.videoPlayer.surfaceCallback.surfaceCreated(window.videoPlayer.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, window.remainingSeconds);
		assertTrue(window.videoPlayer.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, window.countdownText.getVisibility());
		assertEquals(View.GONE, window.loadingBar.getVisibility());

		window.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows().isEmpty());
		assertNull(window.videoPlayer.mediaPlayer);
	}

	@Test
	public void inTestModeTheTestListIsUsedAndAnAdIsShownAgainWithoutCountingOrReports() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("TESTMODE_PUSH", true);
		BootReceiver.scheduleRepeatingAlarm(app, 10, 10);
		runCheck();
		waitFor(() -> sent("/adreq/a/r/t/push_ad_test.action").size() == 1
				&& PushHelper.getStringPref(app, "winadparams", "requestdate").length() > 0);

		runCheck();
		waitFor(() -> AdStorage.getNotifyId(app, "P1001") > 0);
		int first = AdStorage.getNotifyId(app, "P1001");
		runCheck();
		waitFor(() -> AdStorage.getNotifyId(app, "P1001") > 0 && AdStorage.getNotifyId(app, "P1001") != first);
		assertEquals(1, notifications().size());
		assertEquals(0, PushHelper.getIntPref(app, "push", "push_alreadytimes"));
		assertTrue(sent("/adreq/a/r/n/chan_ad.action").isEmpty());
		assertTrue(sent("/adreq/a/u/adsc.action").isEmpty());
	}

	@Test
	public void anUnreadableListGivesNoAdAndIsAskedForAgainInTenMinutes() {
		assertNull(PushAdManager.requestAd(app, Boolean.FALSE, "http://ts3d.adservice.example/adreq/a/r/n/none.action", "82"));
		ShadowAlarmManager.ScheduledAlarm again = alarms().peekNextScheduledAlarm();
		assertEquals(10 * 60000L, again.interval);
		assertTrue(again.triggerAtTime > System.currentTimeMillis() + 9 * 60000L);
		assertEquals("", PushHelper.getStringPref(app, "winadparams", "requestdate"));
	}

	@Test
	public void aBadgeZeroAdOpensItsWebPageInThePhonesBrowser() {
		AdInfo ad = ad("browser", 1, RES + "page.html");
		ad.badge = "0";
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class,
				new Intent(app, PushContentActivity.class).putExtra("ad", ad)).setup().get();
		page.findViewById(R.id.pushbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(RES + "page.html"), browser.getData());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anInstallReportThatCannotBeSentIsKeptAndSentWithTheNextInstall() throws Exception {
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);
		MyService.adCache.put("com.solretix.demo.later", ad("later", 5, RES + "later.apk"));
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.solretix.demo.later")));
		waitFor(() -> AdStorage.getPendingAds(app).size() == 1);

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		waitFor(() -> sent("/adreq/a/u/das.action", "c=later", "d=s") && AdStorage.getPendingAds(app).isEmpty());
	}

	@Test
	public void anImageActionShowsTheImageInADialogThatFreesItWhenClosed() throws Exception {
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class,
				new Intent(app, PushContentActivity.class).putExtra("ad", ad("picture", 2, RES + "icon.png"))).setup().get();
		page.findViewById(R.id.pushbutton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && sent("/adreq/a/u/adsc.action", "c=picture", "d=1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(((ImageView) DialogHelper.view).getDrawable());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DialogHelper.bitmap.isRecycled());
	}

	@Test
	public void anAdWithoutActionOpensAsASmallWindowThatItsIconCloses() {
		PushContentActivity page = Robolectric.buildActivity(PushContentActivity.class,
				new Intent(app, PushContentActivity.class).putExtra("ad", ad("note", 0, ""))).setup().get();
		assertEquals("标题note", ((TextView) page.findViewById(R.id.pushTitle)).getText().toString());
		assertEquals("内容note", ((TextView) page.findViewById(R.id.pushContent)).getText().toString());
		page.findViewById(R.id.closeicon).performClick();
		assertTrue(page.isFinishing());
	}
}
