/*
 * Robolectric tests of the points market: the first screen, paging, sign-in, the exchange page
 * bridge, icon saving, the icon thread pool and equality of items. Most tests open TestActivity
 * through openMarket against MarketServer. Some replace MarketServer with ownMarket's HttpServer
 * on the same address to script answers, and stop() hands the port back. Network work runs on
 * background threads, so waitFor repeatedly runs the main looper until a condition holds.
 * device(), waitFor, deliver, openMarket and pointsShown are shared with the other market test
 * classes.
 */
package com.obtatec.aora.weather.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import com.obtatec.aora.weather.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import standin.MarketServer;
import standin.Settings;

@RunWith(RobolectricTestRunner.class)
public class PointsMarketTest {
	/**
	 * Fixed device id that device() installs. MarketServer.pointsOf looks points up by it.
	 */
	static final String IMEI = "860000000000001";

	@BeforeClass
	public static void startServer() throws Exception {
		MarketServer.start();
	}

	@AfterClass
	public static void stopServer() {
		MarketServer.stop();
	}

	@Before
	public void setUp() {
		device();
	}

	/** A phone with its IMEI readable and an SD card with room. */
	static void device() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted so that the IMEI can be read. Both storage roots
		// get 100000 free blocks so that space checks pass.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
	}

	/** Runs the main looper until the condition holds (20 s at most), then once more. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds with a 20 ms sleep each, about 20 s not counting idle time. The final
		// idle runs callbacks posted by the thread that made the condition true.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands a broadcast to the receivers the manifest declares for it, as the system does (Robolectric
	 * matches manifest receivers by action alone, so it drops intents that carry data).
	 */
	static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Matching uses the whole intent, including its data. Each matching receiver class is
		// created with its no-arg constructor and called directly on this thread, and then the
		// looper runs whatever those receivers posted.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse("no receiver for " + intent, receivers.isEmpty());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TestActivity openMarket() throws InterruptedException {
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The adapter is created after setup returns, so the test waits for it before using the
		// activity.
		waitFor(() -> activity.adapter != null);
		return activity;
	}

	static String pointsShown(Activity activity) {
		return ((TextView) activity.findViewById(R.id.integral_point)).getText().toString();
	}

	/**
	 * Stops the stand-in and answers each market request on its port with the code that answer gives
	 * for its body ("{}" with 200, nothing with 204); MarketServer.start() takes the port back.
	 */
	static HttpServer ownMarket(final ToIntFunction<String> answer) throws IOException {
		MarketServer.stop();
		// The server binds to the host and port of INTEGRAL_URL, so the app's market requests
		// reach it.
		URI base = URI.create(Settings.get("INTEGRAL_URL"));
		HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", exchange -> {
			int code = answer.applyAsInt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Length 2 is the size of "{}". A length of -1 tells HttpServer there is no body.
			exchange.sendResponseHeaders(code, code == 200 ? 2 : -1);
			if (code == 200) {
				exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		});
		// Handlers run on a cached pool, so a handler that blocks, as in
		// leavingWhileLoadingLetsTheLoadEnd, does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void stop(HttpServer server) throws IOException {
		server.stop(0);
		MarketServer.start();
	}

	@Test
	public void marketShowsServerPointsAndFirstPageWithIcons() throws Exception {
		new GoIntegralSharePreference(RuntimeEnvironment.getApplication()).saveIntegral(7);
		final TestActivity activity = openMarket();
		// 7 points are stored locally but the server reports 0, and the screen shows the server's
		// value.
		assertEquals("0", pointsShown(activity));
		assertEquals(20, activity.adapter.getCount());
		GoAppItem first = activity.adapter.getItem(0);
		assertEquals("快手记账", first.getAppName());
		assertEquals(20, first.getIntegral());
		waitFor(() -> activity.adapter.getItem(0).getIcon() != null);
	}

	@Test
	public void lastRowLoadsNextPageAndShortPageEndsList() throws Exception {
		final TestActivity activity = openMarket();
		// Asking for row 19, the last row of a 20-item page, loads the next page. That page holds
		// 3 items (23 in total), and because it is shorter than 20, isFlag is expected to become
		// true.
		activity.adapter.getView(19, null, null);
		waitFor(() -> activity.adapter.getCount() == 23);
		waitFor(() -> activity.adapter.isFlag());
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndStoredPoints() throws Exception {
		new GoIntegralSharePreference(RuntimeEnvironment.getApplication()).saveIntegral(7);
		MarketServer.stop();
		try {
			TestActivity activity = openMarket();
			// With no server, the list stays empty and the stored 7 points are shown alongside a
			// network-error toast.
			assertEquals(0, activity.adapter.getCount());
			assertEquals("7", pointsShown(activity));
			assertEquals("网络错误，请稍候再试。", ShadowToast.getTextOfLatestToast());
		} finally {
			MarketServer.start();
		}
	}

	@Test
	public void failedPageIsAskedAgainOnTheNextScroll() throws Exception {
		final TestActivity activity = openMarket();
		MarketServer.stop();
		try {
			activity.adapter.getView(19, null, null);
			waitFor(() -> "网络错误，请稍候再试。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MarketServer.start();
		}
		// Each poll asks for the last row again, because a failed page is fetched again only on
		// the next scroll.
		waitFor(() -> {
			activity.adapter.getView(activity.adapter.getCount() - 1, null, null);
			return activity.adapter.getCount() == 23;
		});
	}

	@Test
	public void forbiddenAnswerIsAskedOnceMoreAtMost() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		final AtomicReference<String> tag = new AtomicReference<String>("POINTS_SIGN_IN");
		// Requests without the current tag get 404. The first 10 matching requests get 403 and
		// later ones get 200. Each of the four calls is expected to ask exactly twice and then
		// give up, 8 requests in all, so 200 is never reached.
		HttpServer server = ownMarket(body -> !body.contains(tag.get()) ? 404 : asked.incrementAndGet() <= 10 ? 403 : 200);
		try {
			GoApkDataMode mode = new GoApkDataMode(RuntimeEnvironment.getApplication());
			assertNull(mode.integralSignIn(IMEI));
			assertEquals(2, asked.getAndSet(0));
			tag.set("POINTS_GET_SCORE");
			assertNull(mode.getIntegralByIMEI(IMEI));
			assertEquals(2, asked.getAndSet(0));
			tag.set("POINTS_EXCHANGE");
			assertFalse(mode.integralExchange());
			assertEquals(2, asked.getAndSet(0));
			tag.set("DOWNSOFT_ADD_POINTS");
			assertNull(mode.integralFirstOpen(IMEI, "101"));
			assertEquals(2, asked.getAndSet(0));
		} finally {
			stop(server);
		}
	}

	@Test
	public void emptyAnswersKeepTheStoredPoints() throws Exception {
		new GoIntegralSharePreference(RuntimeEnvironment.getApplication()).saveIntegral(7);
		// 204 means an empty body for every request. The list stays empty and the stored 7 points
		// stay after sign-in, and the button becoming clickable again marks the end of sign-in.
		HttpServer server = ownMarket(body -> 204);
		try {
			TestActivity activity = openMarket();
			assertEquals(0, activity.adapter.getCount());
			assertEquals("7", pointsShown(activity));
			activity.findViewById(R.id.signin_btn).performClick();
			waitFor(() -> activity.findViewById(R.id.signin_btn).isClickable());
			assertEquals("7", pointsShown(activity));
		} finally {
			stop(server);
		}
	}

	@Test
	public void leavingWhileLoadingLetsTheLoadEnd() throws Exception {
		// A StringBuffer is used because handler threads append to it concurrently.
		final StringBuffer asked = new StringBuffer();
		final CountDownLatch left = new CountDownLatch(1);
		HttpServer server = ownMarket(body -> {
			asked.append(body);
			try {
				// Only the score request is held, for up to 20 s until the activity is gone. Other
				// requests are answered at once.
				left.await(body.contains("POINTS_GET_SCORE") ? 20 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return 204;
		});
		try {
			ActivityController<TestActivity> market = Robolectric.buildActivity(TestActivity.class).setup();
			waitFor(() -> asked.indexOf("POINTS_GET_SCORE") >= 0);
			market.pause().stop().destroy();
			left.countDown();
			// The test expects the load to carry on to its SUBGAME_SIM request even after the
			// activity was destroyed.
			waitFor(() -> asked.indexOf("SUBGAME_SIM") >= 0);
		} finally {
			stop(server);
		}
	}

	@Test
	public void signInSavesServerTotalAndShowsStatus() throws Exception {
		TestActivity activity = openMarket();
		activity.findViewById(R.id.signin_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
		// The shown points and the stored points must both equal the server's total after sign-in.
		assertEquals(String.valueOf(MarketServer.pointsOf(IMEI)), pointsShown(activity));
		assertEquals(MarketServer.pointsOf(IMEI), new GoIntegralSharePreference(activity).getIntegral());
	}

	@Test
	public void signInWithoutAnswerShowsFailure() throws Exception {
		TestActivity activity = openMarket();
		MarketServer.stop();
		try {
			activity.findViewById(R.id.signin_btn).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("签到失败,请稍候再试", ShadowToast.getTextOfLatestToast());
		} finally {
			MarketServer.start();
		}
	}

	@Test
	public void usePointsOpensExchangePageWhosePointsComeBack() throws Exception {
		TestActivity activity = openMarket();
		activity.findViewById(R.id.integral_use_btn).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoIntegralExchangeActivity.class.getName(), started.getComponent().getClassName());

		GoIntegralExchangeActivity exchange = Robolectric.buildActivity(GoIntegralExchangeActivity.class, started).setup().get();
		// The exchange page's JavaScript interface, registered under "Android", which the test
		// calls the way a page script would.
		Object bridge = shadowOf((WebView) exchange.findViewById(R.id.web)).getJavascriptInterface("Android");
		assertNotNull(bridge);
		assertEquals(IMEI, call(bridge, "getIMEI"));
		call(bridge, "updateUserScore", 42);
		call(bridge, "close");
		assertTrue(exchange.isFinishing());

		// The exchange activity's result is handed back to the market, which is expected to show
		// the 42 set through updateUserScore.
		shadowOf(activity).receiveResult(started, shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());
		assertEquals("42", pointsShown(activity));
	}

	@Test
	public void exchangeLoadingDialogIsShownAndClosedFromTheBridgeThread() throws Exception {
		GoIntegralExchangeActivity exchange = Robolectric.buildActivity(GoIntegralExchangeActivity.class).setup().get();
		Object bridge = shadowOf((WebView) exchange.findViewById(R.id.web)).getJavascriptInterface("Android");
		onBridgeThread(bridge, "showProgressDialog", "兑换中");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		onBridgeThread(bridge, "closeProgressDialog");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Calls the page's bridge as a page script does: on a thread of its own, not the main thread. */
	private static void onBridgeThread(final Object bridge, final String name, final Object... args) throws Exception {
		// An exception thrown on the script thread is kept and asserted to be null. The final idle
		// runs what the bridge posted to the main thread, so the dialog's state can be seen.
		final Throwable[] thrown = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				call(bridge, name, args);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		script.start();
		script.join();
		assertNull(thrown[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iconWrittenAfterAFailedWriteIsWhole() throws Exception {
		// 10000 bytes, all of value 7. The broken stream throws once its position passes 4000,
		// part-way through a write.
		final byte[] icon = new byte[10000];
		Arrays.fill(icon, (byte) 7);
		InputStream broken = new ByteArrayInputStream(icon) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				if (pos > 4000) {
					throw new IllegalStateException("connection reset");
				}
				return super.read(b, off, len);
			}
		};
		try {
			GoApkDataMode.saveIconToFile("com.example.market.notes", "101", broken, false);
		} catch (IllegalStateException expected) {
		}
		// The second save of the same package and id, from a whole stream, must produce a file
		// with exactly the 10000 original bytes.
		String path = GoApkDataMode.saveIconToFile("com.example.market.notes", "101", new ByteArrayInputStream(icon), false);
		assertTrue(Arrays.equals(icon, Files.readAllBytes(new File(path).toPath())));
	}

	@Test
	public void destroyedIconPoolsWorkersEnd() throws Exception {
		// The constructor is private, so it is made accessible to build a pool directly.
		Constructor<ThreadPool> create = ThreadPool.class.getDeclaredConstructor();
		create.setAccessible(true);
		ThreadPool pool = create.newInstance();
		Field workers = ThreadPool.class.getDeclaredField("workers");
		workers.setAccessible(true);
		// The workers are copied before destroy, so they can still be joined if destroy changes
		// the field. Each must end within 2 s.
		Thread[] threads = ((Thread[]) workers.get(pool)).clone();
		pool.destroy();
		for (Thread worker : threads) {
			worker.join(2000);
			assertFalse(worker.isAlive());
		}
	}

	@Test
	public void tasksAndItemsOfOnePackageAreOneKey() {
		GoAppItem first = new GoAppItem();
		first.setPackageName("com.example.market.notes");
		GoAppItem second = new GoAppItem();
		second.setPackageName("com.example.market.notes");
		Application app = RuntimeEnvironment.getApplication();
		// Items with the same package name are equal, and so are Tasks built from them, so each
		// pair collapses to one set element.
		assertEquals(1, new HashSet<Object>(Arrays.asList(first, second)).size());
		assertEquals(1, new HashSet<Object>(Arrays.asList(new Task(app, first, "", null, 2000, true),
				new Task(app, second, "", null, 2000, true))).size());
		// After release, the second item no longer equals the first.
		second.release();
		assertFalse(second.equals(first));
	}

	@Test
	public void marketCacheKeepsTheUpdatingList() {
		GoMarketCache cache = GoMarketCache.getInstance(RuntimeEnvironment.getApplication());
		cache.initUpdatingList();
		cache.putToUpdateUninstallMap("com.example.market.notes");
		assertTrue(cache.isUpdateUninstall("com.example.market.notes"));
		// The updating list is persisted in the "cache" preferences under the key "kuing".
		assertEquals("com.example.market.notes", RuntimeEnvironment.getApplication()
				.getSharedPreferences("cache", 0).getString("kuing", ""));
	}

	@Test
	public void tipsBarClosesAndStaysClosed() throws Exception {
		TestActivity activity = openMarket();
		activity.findViewById(R.id.close_btn).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.tips_bar).getVisibility());
		// A newly opened market also hides the bar, so the close is persisted and not just applied
		// to the current view.
		assertEquals(View.GONE, openMarket().findViewById(R.id.tips_bar).getVisibility());
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		// Picks the first declared method with the given name and argument count, without checking
		// argument types. Inherited methods are not searched, and invoke unboxes arguments such as
		// 42 for an int parameter.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
