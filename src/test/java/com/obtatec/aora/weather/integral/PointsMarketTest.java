package com.obtatec.aora.weather.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.obtatec.aora.weather.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class PointsMarketTest {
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
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
	}

	/** Runs the main looper until the condition holds (20 s at most), then once more. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse("no receiver for " + intent, receivers.isEmpty());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TestActivity openMarket() throws InterruptedException {
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(() -> activity.adapter != null);
		return activity;
	}

	static String pointsShown(Activity activity) {
		return ((TextView) activity.findViewById(R.id.integral_point)).getText().toString();
	}

	@Test
	public void marketShowsServerPointsAndFirstPageWithIcons() throws Exception {
		new GoIntegralSharePreference(RuntimeEnvironment.getApplication()).saveIntegral(7);
		final TestActivity activity = openMarket();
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
			assertEquals(0, activity.adapter.getCount());
			assertEquals("7", pointsShown(activity));
			assertEquals("网络错误，请稍候再试。", ShadowToast.getTextOfLatestToast());
		} finally {
			MarketServer.start();
		}
	}

	@Test
	public void signInSavesServerTotalAndShowsStatus() throws Exception {
		TestActivity activity = openMarket();
		activity.findViewById(R.id.signin_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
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
		Object bridge = shadowOf((WebView) exchange.findViewById(R.id.web)).getJavascriptInterface("Android");
		assertNotNull(bridge);
		assertEquals(IMEI, call(bridge, "getIMEI"));
		call(bridge, "updateUserScore", 42);
		call(bridge, "close");
		assertTrue(exchange.isFinishing());

		shadowOf(activity).receiveResult(started, shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());
		assertEquals("42", pointsShown(activity));
	}

	@Test
	public void tipsBarClosesAndStaysClosed() throws Exception {
		TestActivity activity = openMarket();
		activity.findViewById(R.id.close_btn).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.tips_bar).getVisibility());
		assertEquals(View.GONE, openMarket().findViewById(R.id.tips_bar).getVisibility());
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
