package com.obtatec.aora.weather.integral;

import static com.obtatec.aora.weather.integral.PointsMarketTest.openMarket;
import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;

import com.base.downloadforpoint.MarketDownloadManager;
import com.base.downloadforpoint.MarketDownloadTask;
import com.obtatec.aora.weather.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class MarketDownloadTest {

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
		PointsMarketTest.device();
	}

	private static ImageView button(TestActivity activity, int position) {
		return ((GoIntegralAdapter.ViewHolder) activity.adapter.getView(position, null, null).getTag()).downloadBtn;
	}

	private static int state(String pkg) {
		MarketDownloadTask task = MarketDownloadManager.getInstance().getTaskByPackagename(pkg);
		return task == null ? 0 : task.getDownloadState();
	}

	@Test
	public void rowButtonDownloadsPausesResumesAndInstalls() throws Exception {
		final TestActivity activity = openMarket();
		final String pkg = activity.adapter.getItem(0).getPackageName();
		MarketServer.holdDownloads(true);
		button(activity, 0).performClick();
		waitFor(() -> state(pkg) == 1);
		assertEquals(R.drawable.soft_downloading_iv, button(activity, 0).getId());
		assertNotNull(shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class)).getNotification(101));

		button(activity, 0).performClick();
		assertEquals(2, state(pkg));
		assertEquals(R.drawable.soft_paused_iv, button(activity, 0).getId());
		File apk = new File(MarketDownloadManager.getInstance().getTaskByPackagename(pkg).getSaveFilePath());
		assertTrue(apk.length() < 182400);
		MarketServer.holdDownloads(false);

		button(activity, 0).performClick();
		waitFor(() -> state(pkg) == 6);
		assertEquals(182400, apk.length());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(R.drawable.soft_install_iv, button(activity, 0).getId());
		Intent completed = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			completed = "ACTION_DOWNLOAD_COMPLETED".equals(sent.getAction()) ? sent : completed;
		}
		PointsMarketTest.deliver(completed);
		assertTrue(new GoIntegralSharePreference(activity).getIntegralAlReadyDown().contains(pkg + ":101"));

		button(activity, 0).performClick();
		assertEquals(install.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	@Test
	public void waitingDownloadIsCancelled() throws Exception {
		final TestActivity activity = openMarket();
		MarketServer.holdDownloads(true);
		for (int row = 4; row <= 6; row++) {
			button(activity, row).performClick();
		}
		final String third = activity.adapter.getItem(6).getPackageName();
		waitFor(() -> state(third) == 3 && state(activity.adapter.getItem(5).getPackageName()) == 1);
		assertEquals(R.drawable.soft_waiting_iv, button(activity, 6).getId());
		button(activity, 6).performClick();
		assertNull(MarketDownloadManager.getInstance().getTaskByPackagename(third));
		assertEquals(R.drawable.soft_download_button, button(activity, 6).getId());
		MarketServer.holdDownloads(false);
		for (int row = 4; row <= 5; row++) {
			MarketDownloadManager.getInstance().removeTask(
					MarketDownloadManager.getInstance().getTaskByPackagename(activity.adapter.getItem(row).getPackageName()), true);
		}
	}
}
