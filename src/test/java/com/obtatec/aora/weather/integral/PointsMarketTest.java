package com.obtatec.aora.weather.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
	public void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	@Test
	public void marketShowsPointsAndFirstPage() throws Exception {
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(() -> activity.adapter != null);
		assertEquals(20, activity.adapter.getCount());
		assertEquals("快手记账", activity.adapter.getItem(0).getAppName());
		ListView list = (ListView) ((ViewGroup) activity.main.getChildAt(0)).getChildAt(0);
		assertNotNull(list);
		TextView points = (TextView) activity.findViewById(com.obtatec.aora.weather.R.id.integral_point);
		assertEquals("0", points.getText().toString());
	}
}
