/*
 * Tests that installing an app downloaded from the market claims its points exactly once. setUp
 * restarts MarketServer and delivers a completed-download broadcast, and installed() then delivers
 * PACKAGE_ADDED for the same package. Both broadcasts carry package data, so they go through
 * deliver rather than sendBroadcast.
 */
package com.obtatec.aora.weather.integral;

import static com.obtatec.aora.weather.integral.PointsMarketTest.IMEI;
import static com.obtatec.aora.weather.integral.PointsMarketTest.deliver;
import static com.obtatec.aora.weather.integral.PointsMarketTest.openMarket;
import static com.obtatec.aora.weather.integral.PointsMarketTest.pointsShown;
import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class PointsClaimTest {
	static final String PKG = "com.example.market.notes";

	@AfterClass
	public static void stopServer() {
		MarketServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		// The server is restarted before each test, because both tests expect exactly 20 points
		// after a single claim.
		MarketServer.stop();
		MarketServer.start();
		PointsMarketTest.device();
		// the market's download manager announces a finished download of app 101 (20 points)
		Intent completed = new Intent("ACTION_DOWNLOAD_COMPLETED", Uri.parse("package:" + PKG));
		completed.putExtra("integral", 20).putExtra("package_name", PKG).putExtra("soft_id", 101);
		deliver(completed);
	}

	private static void installed() throws Exception {
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
	}

	@Test
	public void installClaimsTheAppsPointsOnceAndRefreshesTheMarket() throws Exception {
		TestActivity market = openMarket();
		installed();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("安装成功，获得20积分", ShadowToast.getTextOfLatestToast());
		assertEquals(20, MarketServer.pointsOf(IMEI));
		assertEquals("20", pointsShown(market));

		installed();
		// A repeated install changes nothing visible, so the test sleeps instead of polling and
		// then checks that the server total is still 20.
		Thread.sleep(500);
		assertEquals(20, MarketServer.pointsOf(IMEI));
	}

	@Test
	public void failedClaimIsKeptAndRetriedOnTheNextStart() throws Exception {
		// With the server down, the claim fails. The failed soft id is stored as "101,", a
		// comma-terminated list.
		MarketServer.stop();
		installed();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("暂时未能获取到本应用的积分,但下次进入市场会自动尝试获取.", ShadowToast.getTextOfLatestToast());
		GoIntegralSharePreference pref = new GoIntegralSharePreference(RuntimeEnvironment.getApplication());
		assertEquals("101,", pref.getIntegralFail());

		MarketServer.start();
		// Opening the market retries the stored failed claims: the list is emptied and the 20
		// points reach the server.
		openMarket();
		assertEquals("", pref.getIntegralFail());
		assertEquals(20, MarketServer.pointsOf(IMEI));
	}
}
