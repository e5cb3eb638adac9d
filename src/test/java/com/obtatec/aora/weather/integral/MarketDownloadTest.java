/*
 * Robolectric tests of the points market's download flow. A row's button in GoIntegralAdapter
 * creates, pauses, resumes, cancels or installs a MarketDownloadManager task for that row's
 * package. Downloads run on the manager's own threads, so the tests poll state() with waitFor and
 * release held transfers and remove leftover tasks before they end. MarketServer runs for the
 * whole class, and holdDownloads(true) keeps a transfer in flight so that its intermediate states
 * can be seen. In these asserts, state 0 means no task, 1 downloading, 2 paused, 3 waiting and 6
 * finished, each matched by the button drawable the test checks through getId().
 */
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// device() provides a readable IMEI and an SD card with free space.
		PointsMarketTest.device();
	}

	private static ImageView button(TestActivity activity, int position) {
		// getView with no convertView inflates a new row bound to the current task state. This row
		// is not the one the list shows.
		return ((GoIntegralAdapter.ViewHolder) activity.adapter.getView(position, null, null).getTag()).downloadBtn;
	}

	/** The button of the row as the list shows it, scrolled to the top of the screen. */
	private static ImageView shown(TestActivity activity, int position) {
		// The ListView is expected to be the first child of the first child of the activity's main
		// layout.
		ListView list = (ListView) ((ViewGroup) activity.main.getChildAt(0)).getChildAt(0);
		// The list's positions count its header views, so the header count is added before
		// scrolling. After layout, the child index is that position minus the first visible one.
		list.setSelection(position + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return ((GoIntegralAdapter.ViewHolder) row.getTag()).downloadBtn;
	}

	private static void removeTasks(TestActivity activity, int firstRow, int lastRow) {
		// Held transfers are let go before the rows' tasks are removed, so the next test does not
		// find the manager's download slots taken.
		MarketServer.holdDownloads(false);
		for (int row = firstRow; row <= lastRow; row++) {
			MarketDownloadManager.getInstance().removeTask(
					MarketDownloadManager.getInstance().getTaskByPackagename(activity.adapter.getItem(row).getPackageName()), true);
		}
	}

	private static int state(String pkg) {
		MarketDownloadTask task = MarketDownloadManager.getInstance().getTaskByPackagename(pkg);
		// Returns 0 when the manager has no task for the package.
		return task == null ? 0 : task.getDownloadState();
	}

	@Test
	public void rowButtonDownloadsPausesResumesAndInstalls() throws Exception {
		final TestActivity activity = openMarket();
		final String pkg = activity.adapter.getItem(0).getPackageName();
		// Holding the transfer keeps it in state 1 long enough for the next click to pause it.
		MarketServer.holdDownloads(true);
		button(activity, 0).performClick();
		waitFor(() -> state(pkg) == 1);
		assertEquals(R.drawable.soft_downloading_iv, button(activity, 0).getId());
		assertNotNull(shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class)).getNotification(101));

		button(activity, 0).performClick();
		assertEquals(2, state(pkg));
		assertEquals(R.drawable.soft_paused_iv, button(activity, 0).getId());
		File apk = new File(MarketDownloadManager.getInstance().getTaskByPackagename(pkg).getSaveFilePath());
		// 182400 bytes is the complete file size, as asserted after the resume. A paused partial
		// file must be smaller.
		assertTrue(apk.length() < 182400);
		MarketServer.holdDownloads(false);

		button(activity, 0).performClick();
		// Reaching state 6 is expected to start the installer on its own, with the package-archive
		// MIME type and the saved file's path.
		waitFor(() -> state(pkg) == 6);
		assertEquals(182400, apk.length());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(R.drawable.soft_install_iv, button(activity, 0).getId());
		Intent completed = null;
		// The last ACTION_DOWNLOAD_COMPLETED broadcast sent is kept. It is handed to the manifest
		// receivers through deliver, which records "package:101" as already downloaded.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			completed = "ACTION_DOWNLOAD_COMPLETED".equals(sent.getAction()) ? sent : completed;
		}
		PointsMarketTest.deliver(completed);
		assertTrue(new GoIntegralSharePreference(activity).getIntegralAlReadyDown().contains(pkg + ":101"));

		// Clicking the install button again launches the installer for the same file.
		button(activity, 0).performClick();
		assertEquals(install.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	@Test
	public void waitingDownloadIsCancelled() throws Exception {
		final TestActivity activity = openMarket();
		MarketServer.holdDownloads(true);
		// With transfers held, the test expects rows 4 and 5 to be downloading (1) while row 6
		// waits (3). This shows two downloads may run at once.
		for (int row = 4; row <= 6; row++) {
			button(activity, row).performClick();
		}
		final String third = activity.adapter.getItem(6).getPackageName();
		waitFor(() -> state(third) == 3 && state(activity.adapter.getItem(5).getPackageName()) == 1);
		// shown() is used because the row the list displays must update, not a row freshly
		// inflated.
		assertEquals(R.drawable.soft_waiting_iv, shown(activity, 6).getId());
		shown(activity, 6).performClick();
		// Tapping a waiting row removes its task entirely rather than pausing it.
		assertNull(MarketDownloadManager.getInstance().getTaskByPackagename(third));
		assertEquals(R.drawable.soft_download_button, shown(activity, 6).getId());
		removeTasks(activity, 4, 5);
	}

	@Test
	public void installOfDeletedApkShowsDownloadAgain() throws Exception {
		final TestActivity activity = openMarket();
		final String pkg = activity.adapter.getItem(1).getPackageName();
		// Nothing is held here, so the download runs through to state 6.
		shown(activity, 1).performClick();
		waitFor(() -> state(pkg) == 6);
		assertEquals(R.drawable.soft_install_iv, shown(activity, 1).getId());
		// Deleting the finished APK and then tapping install is expected to drop the task and show
		// the download button again.
		new File(MarketDownloadManager.getInstance().getTaskByPackagename(pkg).getSaveFilePath()).delete();
		shown(activity, 1).performClick();
		assertNull(MarketDownloadManager.getInstance().getTaskByPackagename(pkg));
		assertEquals(R.drawable.soft_download_button, shown(activity, 1).getId());
	}

	@Test
	public void pauseFreesItsSlotAtOnce() throws Exception {
		final TestActivity activity = openMarket();
		MarketServer.holdDownloads(true);
		for (int row = 7; row <= 9; row++) {
			button(activity, row).performClick();
		}
		final String paused = activity.adapter.getItem(7).getPackageName();
		final String third = activity.adapter.getItem(9).getPackageName();
		waitFor(() -> state(paused) == 1 && state(third) == 3);
		button(activity, 7).performClick();
		waitFor(() -> state(third) == 1);
		removeTasks(activity, 7, 9);
	}

	@Test
	public void stateChangeQueuedWhenTheListIsReleasedIsDropped() throws Exception {
		final TestActivity activity = openMarket();
		final String pkg = activity.adapter.getItem(2).getPackageName();
		MarketServer.holdDownloads(true);
		button(activity, 2).performClick();
		waitFor(() -> state(pkg) == 1);
		// The second click pauses the download. Its state report is queued for the main thread,
		// and idle runs it after release(); the test passes if that does not throw.
		button(activity, 2).performClick();
		// the pause's report is still queued for the list when the list lets go
		activity.adapter.release();
		shadowOf(Looper.getMainLooper()).idle();
		MarketServer.holdDownloads(false);
		MarketDownloadManager.getInstance().removeTask(MarketDownloadManager.getInstance().getTaskByPackagename(pkg), true);
	}

	@Test
	public void sameAppAddedTwiceQuicklyDownloadsOnce() throws Exception {
		final TestActivity activity = openMarket();
		final String pkg = activity.adapter.getItem(10).getPackageName();
		MarketDownloadManager dm = MarketDownloadManager.getInstance();
		MarketServer.holdDownloads(true);
		// Row 11 serves as a marker: once its task exists, the two adds for row 10 have also been
		// processed, and only one task for that package may remain.
		synchronized (dm) {
			// the manager's worker registers neither add before both are in
			button(activity, 10).performClick();
			button(activity, 10).performClick();
			button(activity, 11).performClick();
		}
		waitFor(() -> state(activity.adapter.getItem(11).getPackageName()) != 0);
		int tasks = 0;
		for (MarketDownloadTask task : dm.getAllTask_manager()) {
			tasks += pkg.equals(task.getPackageName()) ? 1 : 0;
		}
		assertEquals(1, tasks);
		removeTasks(activity, 10, 11);
	}

	@Test
	public void listenerRegisteredDuringAReportWaitsForIt() throws Exception {
		final MarketDownloadManager dm = MarketDownloadManager.getInstance();
		final CountDownLatch reporting = new CountDownLatch(1);
		final CountDownLatch registered = new CountDownLatch(1);
		// The listener signals that a report is under way, then waits at most 500 ms for the other
		// registration. The limit lets the report end on its own if registerLister blocks until
		// the report finishes, since registered is counted down only after registerLister returns.
		MarketDownloadManager.UiDownloadListener slow = task -> {
			reporting.countDown();
			try {
				registered.await(500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		MarketDownloadManager.UiDownloadListener other = task -> { };
		dm.registerLister(RuntimeEnvironment.getApplication(), slow);
		// Anything the report throws on the download thread is kept here and must be null at the
		// end.
		final Throwable[] thrown = new Throwable[1];
		Thread download = new Thread(() -> {
			try {
				dm.getListener().onStateChange(new MarketDownloadTask(), 3);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		download.start();
		reporting.await();
		dm.registerLister(RuntimeEnvironment.getApplication(), other);
		registered.countDown();
		download.join();
		// Both listeners are removed so that later tests in the process do not receive reports
		// through them.
		dm.unregisterLister(slow);
		dm.unregisterLister(other);
		assertNull(thrown[0]);
	}
}
