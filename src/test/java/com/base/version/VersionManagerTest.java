/*
 * Drives VersionManager against a local version server. A check that reports the app's own version
 * must show no dialog. After a newer version is published, the check must offer it, and accepting
 * must download the package and start an install activity.
 */
package com.base.version;

import static com.obtatec.aora.weather.integral.PointsMarketTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.base.util.DebugUtil;
import com.obtatec.aora.weather.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves the whole class. It records each check request and answers with what
		// publish last set.
		VersionServer.start();
	}

	@AfterClass
	public static void stopServer() {
		VersionServer.stop();
	}


	/** As MainActivity.checkSoftUpdate: the same version shows nothing, a newer one is offered and installed. */
	@Test
	public void offersOnlyANewerVersionAndInstallsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// External storage is reported mounted before any check, as the download that ends the
		// test is read back as a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VersionManager manager = VersionManager.getInstance(activity, R.drawable.ic_launcher, false);
		// The check address comes from the debug value VERSION_CHECK_URL.
		manager.setService(DebugUtil.getDebugValue(activity, "VERSION_CHECK_URL"));
		VersionManager.setAutoUpdata(true);

		manager.checkForUpdata(activity);
		// The check runs off the main thread, so waitFor polls until the server has recorded it.
		waitFor(() -> VersionServer.checks().size() == 1);
		// The request carries the installed version, code 1 and name 1.0.
		assertTrue(VersionServer.checks().get(0).contains("versionCode=1&versionName=1.0"));
		// 25 rounds of idling the main looper with 20 ms sleeps, about half a second, let any
		// posted answer be handled before no dialog is asserted.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Code 2 is newer than the installed 1, so the next check must offer it.
		VersionServer.publish(2, "2.0", "更快更稳定");
		manager.checkForUpdata(activity);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		// The positive button starts the download. The install intent only comes once that
		// finishes, hence the wait.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install intent must carry the Android package archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// 64 * 1024 = 65536 bytes: the file must be complete when the install starts.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
	}
}
