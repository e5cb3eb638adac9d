/*
 * Drives the ad wall under Robolectric against the local AdServer, which runs once for the class
 * and logs every request it receives. Before each test the application gets phone-state
 * permission, a fixed device and subscriber id, and mounted external storage. Each test then
 * either inflates an Adview in a bare Activity or opens MoreAdActivity from ads saved with
 * AdDatabase. It then checks views, started intents, dialogs, notifications and the host-plus-path
 * requests that arrived after a count taken before the action. waitFor polls for work done on
 * background threads, and static state such as MoreAdActivity.pollThread, pendingAds and
 * DownloadTask.installedPath is read directly.
 */
package com.solretix.android.wall;

import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtatec.aora.weather.R;
import com.solretix.android.adwall.util.DeviceInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AdServer;

/**
 * The ad wall against the ad stand-in, which it cannot read (the wall holds no key).
 */
@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
	/**
	 * The Robolectric application, fetched anew before each test; tests save ads into AdDatabase
	 * through it before opening the wall, and read its notifications, broadcasts and started
	 * activities.
	 */
	Application app;

	/**
	 * AdServer lives for the whole class, so its request log keeps growing across tests; each test
	 * counts the log before acting and reads only what came after.
	 */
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
		// READ_PHONE_STATE is granted so that TelephonyManager lookups of the ids set below are
		// permitted.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("860000000000002");
		shadowOf(telephony).setSubscriberId("460001234567890");
		// Downloads and cache files go under Environment.getExternalStorageDirectory(), as the APK
		// paths asserted later show, so storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}


	/** The requests that reached the stand-in since the given count, as host + path. */
	static List<String> requestsSince(int count) {
		List<String> paths = new ArrayList<String>();
		List<AdServer.Request> requests = AdServer.requests();
		// count must come from an earlier AdServer.requests().size(), or subList throws; with 5
		// logged before and 7 now, this yields the last two.
		for (AdServer.Request request : requests.subList(count, requests.size())) {
			paths.add(request.host + request.path);
		}
		return paths;
	}

	/** An Adview with its gifView child, built as inflating the main screen's layout builds it. */
	static Adview inflateAdview(Activity activity) {
		// An empty built attribute set lets the constructor run as it would from XML. The gifView
		// child is added before onFinishInflate, and setContentView attaches it so tests can find
		// and click R.id.gifView through the activity.
		Adview adview = new Adview(activity, Robolectric.buildAttributeSet().build());
		View gifView = new View(activity);
		gifView.setId(R.id.gifView);
		adview.addView(gifView);
		// Called by hand because no LayoutInflater runs here; the first test shows the ad requests
		// appearing once this helper returns.
		adview.onFinishInflate();
		activity.setContentView(adview);
		return adview;
	}

	/**
	 * Builds an AdItem with every field derived from the id, e.g. "a1" gives name "Ad a1", image
	 * ".../img/a1.png" and description "Detail of a1". clickType picks what handleAdAction does,
	 * and target goes into downloadUrl, which for types 3 to 6 holds a number, address or place
	 * rather than a URL.
	 */
	static AdItem ad(String id, String clickType, String target) {
		AdItem item = new AdItem();
		item.setId(id);
		item.setClickType(clickType);
		item.setDownloadUrl(target);
		item.setType("1");
		item.setName("Ad " + id);
		item.setContent("About " + id);
		item.setImageUrl("http://aw.adserver.example/img/" + id + ".png");
		item.setRandomCode("code-" + id);
		item.setDescription("Detail of " + id);
		item.setPackageName("");
		return item;
	}

	static ArrayList<AdItem> list(AdItem... items) {
		return new ArrayList<AdItem>(Arrays.asList(items));
	}

	/** The wall as a later tap on the Adview opens it: from the cached pages, online. */
	static MoreAdActivity openCachedWall() throws Exception {
		// An empty ad_id and isfirst false are the extras a tap on the Adview sends once pages are
		// cached, as tapListsCachedAdsAndRotatesBannerAds checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreAdActivity.class);
		intent.putExtra("ad_id", "");
		intent.putExtra("isfirst", false);
		final MoreAdActivity wall = Robolectric.buildActivity(MoreAdActivity.class, intent).setup().get();
		// The wall loads on a background thread; a GONE progress bar marks that loading finished,
		// whether or not any ads were found.
		waitFor(() -> wall.progressBar.getVisibility() == View.GONE);
		return wall;
	}

	/**
	 * Depth-first search returning the first view, the root included, that is an instance of type,
	 * or null if none is. It reaches views inside dialog and overlay windows that the tests cannot
	 * look up by id.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void adviewSendsDeviceInfoFirstUseAndFirstPageRequests() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a device without Wi-Fi: its requests go without a MAC address
		Shadow.<ShadowContextImpl>extract(activity.getBaseContext()).removeSystemService(Context.WIFI_SERVICE);
		int before = AdServer.requests().size();
		final Adview adview = inflateAdview(activity);
		// The three requests may arrive in any order, so the wait checks only membership;
		// pn.action goes to the bare adserver.example host, the others to aw.adserver.example.
		waitFor(() -> requestsSince(before).contains("aw.adserver.example/adreq/a/r/adm.action")
				&& requestsSince(before).contains("adserver.example/adreq/a/u/pn.action")
				&& requestsSince(before).contains("aw.adserver.example/adreq/a/u/upinfo.action"));
		// Waits until the answer has been set at all; the empty string asserted next is what an
		// unreadable answer leaves.
		waitFor(() -> adview.firstPageAnswer != null);
		// no key: the first page cannot be read, and the first use is not marked as reported
		assertEquals("", adview.firstPageAnswer);
		assertEquals("", com.solretix.android.adwall.util.DeviceInfo.getPref(activity, "keepFirst", "firstDate"));
	}

	@Test
	public void tapWithoutReadableAnswerOpensWallThatEndsAndBackCloses() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Adview adview = inflateAdview(activity);
		waitFor(() -> adview.firstPageAnswer != null);
		// The database is empty in this test, so the tap starts the wall with isfirst true.
		activity.findViewById(R.id.gifView).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreAdActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isfirst", false));

		final MoreAdActivity wall = Robolectric.buildActivity(MoreAdActivity.class, intent).setup().get();
		waitFor(() -> wall.progressBar.getVisibility() == View.GONE);
		// Without a readable answer the wall ends loading with pageNumber -1, its list invisible
		// and no adapter created.
		assertEquals(-1, wall.pageNumber);
		assertEquals(View.INVISIBLE, wall.listView.getVisibility());
		assertNull(wall.listAdapter);

		// The back button finishes the wall even though nothing was loaded.
		wall.findViewById(R.id.backButton).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void tapListsCachedAdsAndRotatesBannerAds() throws Exception {
		// AdInfoMore with page "1" feeds the scrolling list, and AdInfosSlidingPic feeds the top
		// banner; savePageCommand records page "1" so the tap sends isfirst false.
		AdDatabase.saveAdInfos(app, list(ad("a1", "1", "http://www.example.com/"),
				ad("a2", "8", "http://aw.adserver.example/apk/a2.apk")), "AdInfoMore", "1");
		AdDatabase.saveAdInfos(app, list(ad("b1", "1", "http://www.example.com/b1"),
				ad("b2", "1", "http://www.example.com/b2")), "AdInfosSlidingPic", "");
		AdDatabase.savePageCommand(app, "1", "AD2");
		// With no active network, everything the wall shows must come from AdDatabase.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		inflateAdview(activity);
		activity.findViewById(R.id.gifView).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("isfirst", true));

		ActivityController<MoreAdActivity> controller = Robolectric.buildActivity(MoreAdActivity.class, intent).setup();
		final MoreAdActivity wall = controller.get();
		// Both the adapter and the static poll thread are set by background work; waiting for both
		// keeps the asserts off a half-loaded wall.
		waitFor(() -> wall.listAdapter != null && MoreAdActivity.pollThread != null);
		ListView list = wall.listView;
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, wall.listAdapter.getCount());
		assertEquals("a1", ((AdItem) wall.adList.get(0)).getId());
		// the two banner ads take turns in the top image
		assertEquals(2, wall.loadedAds.size());
		assertEquals(View.VISIBLE, wall.backLayout.getVisibility());
		assertEquals(View.VISIBLE, wall.animaImage.getVisibility());
		assertTrue(MoreAdActivity.pollThread.isAlive());
		assertNotNull(wall.animaImage.getDrawable());
		// destroy runs the activity's teardown before the next test; pollThread is a static field
		// shared by every test in the class.
		controller.destroy();
	}

	@Test
	public void imagesWhoseNameHasNoDotAreShownAndCached() throws Exception {
		AdItem listed = ad("d1", "1", "http://www.example.com/");
		// Image URLs whose last segment has no file extension; the expected cache files
		// d1.solreTix and d2.solreTix still appear once the images load.
		listed.setImageUrl("http://aw.adserver.example/img/d1");
		AdItem banner = ad("d2", "1", "http://www.example.com/d2");
		banner.setImageUrl("http://aw.adserver.example/img/d2");
		AdDatabase.saveAdInfos(app, list(listed), "AdInfoMore", "1");
		AdDatabase.saveAdInfos(app, list(banner), "AdInfosSlidingPic", "");
		AdDatabase.savePageCommand(app, "1", "AD2");
		MoreAdActivity wall = openCachedWall();
		assertEquals(1, wall.listAdapter.getCount());
		assertEquals(View.VISIBLE, wall.animaImage.getVisibility());
		// Image caching runs in the background, so the files are polled for rather than checked at
		// once.
		waitFor(() -> DeviceInfo.getCacheFile("d1.solreTix").exists() && DeviceInfo.getCacheFile("d2.solreTix").exists());
	}

	@Test
	public void listedAdShowsDetailDialogAndInstallsFreeApp() throws Exception {
		AdDatabase.saveAdInfos(app, list(ad("f1", "8", "http://aw.adserver.example/apk/weatherfun.apk")),
				"AdInfoMore", "1");
		AdDatabase.savePageCommand(app, "1", "AD2");
		final MoreAdActivity wall = openCachedWall();
		int before = AdServer.requests().size();
		ListView list = wall.listView;
		// performItemClick needs a real item view, so the adapter builds the one at position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(wall.detailDialog.isShowing());
		// For click type 8 the dialog's download button carries this fixed label.
		assertEquals("免费安装", wall.dialogHolder.downloadButton.getText().toString());
		assertEquals("Detail of f1", wall.dialogHolder.detailText.getText().toString());

		wall.dialogHolder.downloadButton.performClick();
		assertFalse(wall.detailDialog.isShowing());
		// The APK download runs in the background, and the install intent is started only when it
		// completes.
		waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		Intent install = shadowOf(wall).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file takes its name from the last segment of the download URL, under
		// winAds/ADWALL/DOWNLOAD on external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/ADWALL/DOWNLOAD/weatherfun.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
		// A file named by the ad id also appears under system on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "system/f1").exists());
		// detail shown and click reported (adsc), APK fetched, download reported (das)
		waitFor(() -> Collections.frequency(requestsSince(before), "adserver.example/adreq/a/u/adsc.action") == 2
				&& requestsSince(before).contains("aw.adserver.example/adreq/a/u/das.action"));
		// The APK itself was fetched from AdServer, logged as host plus path.
		assertTrue(requestsSince(before).contains("aw.adserver.example/apk/weatherfun.apk"));
	}

	@Test
	public void clickActionsOpenBrowserImageCallSmsMailAndMap() throws Exception {
		// handleAdAction is called directly with ads built here, so this test needs no cached
		// pages.
		final MoreAdActivity wall = openCachedWall();
		Button button = new Button(wall);
		wall.handleAdAction(ad("c1", "1", "http://www.example.com/page"), button);
		// Idling the main looper runs posted work, so the web dialog is showing before it is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wall.dialog.isShowing());
		AdWebView page = find(wall.dialog.getWindow().getDecorView(), AdWebView.class);
		assertEquals("http://www.example.com/page", shadowOf(page).getLastLoadedUrl());
		// the page's scripts run; it reads no local file, keeps no password and is handed no Java object
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertFalse(page.getSettings().getAllowFileAccess());
		assertFalse(page.getSettings().getSavePassword());
		assertNull(shadowOf(page).getJavascriptInterface("winadsdk"));
		// a download the page starts is fetched and installed
		shadowOf(page).getDownloadListener().onDownloadStart("http://aw.adserver.example/apk/page", "", "", "", 0);
		waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "adApps/page.apk")),
				shadowOf(wall).getNextStartedActivity().getData());
		// and one sent without a length, from an address whose query holds a slash
		shadowOf(page).getDownloadListener().onDownloadStart("http://aw.adserver.example/apk/chunked/game?from=/wall", "", "", "", 0);
		waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "adApps/game.apk")),
				shadowOf(wall).getNextStartedActivity().getData());

		int before = AdServer.requests().size();
		wall.handleAdAction(ad("c2", "2", "http://aw.adserver.example/img/big.png"), button);
		// The image opens in a new dialog, distinct from the web one; the wait also covers the
		// background image load.
		waitFor(() -> ShadowDialog.getLatestDialog() != wall.dialog && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class));
		// a second look shows the loaded image again, without fetching it anew
		final Dialog image = ShadowDialog.getLatestDialog();
		wall.handleAdAction(ad("c2", "2", "http://aw.adserver.example/img/big.png"), button);
		waitFor(() -> ShadowDialog.getLatestDialog() != image && ShadowDialog.getLatestDialog().isShowing());
		// Counted from before the first look, so a single big.png request across both looks shows
		// the second reused the loaded image.
		assertEquals(1, Collections.frequency(requestsSince(before), "aw.adserver.example/img/big.png"));

		// Each row holds click type, ad target, expected intent action and expected data. Type 4
		// splits "10086#hello" at the "#": the number goes into the smsto Uri and the text into
		// currentTip.
		String[][] actions = { { "3", "10086", Intent.ACTION_DIAL, "tel:10086" },
				{ "4", "10086#hello", Intent.ACTION_SENDTO, "smsto:10086" },
				{ "5", "ad@example.com", Intent.ACTION_SENDTO, "mailto:ad@example.com" },
				{ "6", "Beijing", Intent.ACTION_VIEW, "geo:0,0?q=Beijing" } };
		for (String[] action : actions) {
			wall.handleAdAction(ad("c" + action[0], action[0], action[1]), button);
			shadowOf(Looper.getMainLooper()).idle();
			// Each action starts exactly one activity, so the next started intent belongs to this
			// row.
			Intent intent = shadowOf(wall).getNextStartedActivity();
			assertEquals(action[2], intent.getAction());
			assertEquals(action[3], intent.getDataString());
		}
		// currentTip keeps the message of the last sms ad, type 4.
		assertEquals("hello", wall.currentTip);
	}

	@Test
	public void videoOverlayOpensPlaysAndCloses() throws Exception {
		MoreAdActivity wall = openCachedWall();
		String video = "http://aw.adserver.example/video/v1.mp4";
		// Registers media 3000 ms long with ShadowMediaPlayer so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wall, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		wall.handleAdAction(ad("v1", "7", video), new Button(wall));
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay is added to the window manager, not to the wall's view tree, so every window
		// is searched for it.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		AdVideoLayout overlay = null;
		for (View window : windows.getViews()) {
			overlay = overlay != null ? overlay : find(window, AdVideoLayout.class);
		}
		assertNotNull(overlay);
		// the platform plays no video here: the surface appears as on a device, then the player prepares
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(overlay.videoPlayer).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// 3000 ms of media gives a countdown of 3 whole seconds.
		assertEquals(3, overlay.countdownSeconds);
		assertEquals(View.VISIBLE, overlay.countdownText.getVisibility());
		// the window shrinks by 100 pixels: the centred video moves up by 50, and its countdown with it
		int top = ((RelativeLayout.LayoutParams) overlay.countdownText.getLayoutParams()).topMargin;
		overlay.layout(0, 0, overlay.getWidth(), overlay.getHeight() - 100);
		assertEquals(top - 50, ((RelativeLayout.LayoutParams) overlay.countdownText.getLayoutParams()).topMargin);

		// Child 1 of the overlay closes it; afterwards no window holds an AdVideoLayout.
		overlay.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (View window : windows.getViews()) {
			assertNull(find(window, AdVideoLayout.class));
		}
	}

	@Test
	public void freeAppWhoseUrlHasAQuerySentWithoutLengthIsInstalled() throws Exception {
		final MoreAdActivity wall = openCachedWall();
		// The query "from=wall" is dropped from the name, so n1.apk?from=wall is saved as n1.apk
		// in the wall's download folder.
		wall.handleAdAction(ad("n1", "8", "http://aw.adserver.example/apk/chunked/n1.apk?from=wall"), new Button(wall));
		waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "winAds/ADWALL/DOWNLOAD/n1.apk")),
				shadowOf(wall).getNextStartedActivity().getData());
	}

	@Test
	public void queuedDownloadsKeepTheirOwnNotice() throws Exception {
		List<Runnable> queued = new ArrayList<Runnable>();
		// each waits behind another download, as the serial executor holds them, then they run in turn
		for (String id : new String[] { "q1", "q2" }) {
			AdItem ad = ad(id, "8", "http://aw.adserver.example/apk/" + id + ".apk");
			new DownloadTask(app, ad).executeOnExecutor(queued::add, new String[] { ad.getDownloadUrl() });
			String page = "http://aw.adserver.example/apk/page-" + id + ".apk";
			new ApkDownloadTask(app, page).executeOnExecutor(queued::add, new String[] { page });
		}
		for (Runnable download : queued) {
			download.run();
		}
		NotificationManager notices = (NotificationManager) app.getSystemService(NotificationManager.class);
		// Four tasks run one after another leave four notifications, so a later download does not
		// replace the notice of an earlier one.
		assertEquals(4, shadowOf(notices).getAllNotifications().size());
	}

	@Test
	public void packageAddedOfDownloadedAdRecordsAndReportsInstall() throws Exception {
		AdItem ad = ad("p1", "8", "http://aw.adserver.example/apk/p1.apk");
		AdDatabase.saveAdInfos(app, list(ad), "AdInfoMore", "1");
		MoreAdActivity wall = openCachedWall();
		final int before = AdServer.requests().size();
		// Links the package name to the ad; the receiver below must then clear it from
		// MoreAdActivity.pendingAds.
		wall.onDownloadFinished("com.example.fun", ad);
		// the manifest's receiver takes the platform's broadcast (Robolectric resolves it, but does not
		// deliver broadcasts with data to manifest receivers)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fun"));
		List<String> receivers = new ArrayList<String>();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			receivers.add(receiver.activityInfo.name);
		}
		// Confirms the manifest registers BootReceiver for a package-added broadcast with package
		// data, before onReceive is called by hand.
		assertTrue(receivers.contains(BootReceiver.class.getName()));
		new BootReceiver().onReceive(app, added);
		assertFalse(MoreAdActivity.pendingAds.containsKey("com.example.fun"));
		// The installed ad is removed from the cached AdInfoMore list.
		assertTrue(AdDatabase.loadAdInfos(app, "AdInfoMore").isEmpty());
		// the download and the install are reported
		waitFor(() -> Collections.frequency(requestsSince(before), "aw.adserver.example/adreq/a/u/das.action") == 2);
	}

	@Test
	public void marketInstallReportStartsTheInstall() throws Exception {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.obtatec.aora.market";
		market.versionCode = 3560;
		market.applicationInfo = new ApplicationInfo();
		market.applicationInfo.packageName = market.packageName;
		// An installed market package with versionCode 3560 makes installApk hand the APK over by
		// broadcast instead of starting the installer.
		shadowOf(app.getPackageManager()).installPackage(market);
		File apk = new File(Environment.getExternalStorageDirectory(), "winAds/ADWALL/DOWNLOAD/m1.apk");
		new DownloadTask(app, ad("m1", "8", "http://aw.adserver.example/apk/m1.apk")).installApk(app, apk);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent toMarket = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.obtatec.aora.market.action.INSTALLAPK", toMarket.getAction());
		assertEquals(apk.getAbsolutePath(), toMarket.getStringExtra("apkpath"));

		app.sendBroadcast(new Intent("com.obtatec.aora.market.action.INSTALLREPORT")
				.putExtra("resultcode", 0).putExtra("resultmsg", "ok"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), install.getData());
		assertNull(DownloadTask.installedPath);
	}

	@Test
	public void updateCheckWithoutReadableAnswerChangesNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int before = AdServer.requests().size();
		SolretixUtil.checkUpdate(activity);
		waitFor(() -> requestsSince(before).contains("aw.adserver.example/adreq/a/r/updateApp.action"));
		// Nothing marks when the answer has been handled, so the test sleeps, then idles the
		// looper so any posted dialog would exist before asserting none appeared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
