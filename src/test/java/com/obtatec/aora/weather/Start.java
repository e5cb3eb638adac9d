/*
 * Starts the servers, gives the device every permission the manifest requests, a device id and
 * mounted external storage, then launches the chosen activity with a launcher intent. A loop
 * advances the main looper alongside real time and builds each in-app activity that the current
 * top one starts, so the screen the app settles on becomes the top. Finally it prints the visible
 * texts of every window and the latest toast, and composes all windows into one PNG under
 * target/screenshots.
 */
package com.obtatec.aora.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * Starts the app as a device does, with the stand-in servers running: launches a launcher activity
 * of the manifest (the weather app's SplashScreenActivity, or another by name, e.g.
 * -Dactivity=.integral.TestActivity for the points market), follows the activities it
 * starts for -Dwait seconds (default 12), prints the texts on the screen and writes a screenshot.
 * Run: mvn -q test -Dtest=Start [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			// Grants all the permissions the manifest requests, not just the three WeatherTestBase
			// grants.
			shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			// Gives the telephony service a fixed device id to report.
			shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// the native graphics runtime sets up its JNI class cache on its first file decode: do it here,
			// not on several app worker threads at once
			File warmUp = File.createTempFile("warm-up", ".png");
			try (FileOutputStream out = new FileOutputStream(warmUp)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.decodeFile(warmUp.getPath());

			// ACTION_MAIN with CATEGORY_LAUNCHER gives the activity the intent a launcher would
			// send.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// A name starting with a dot is relative to the app's package: the default
			// ".SplashScreenActivity" becomes the package name followed by
			// ".SplashScreenActivity".
			String name = System.getProperty("activity");
			if (name == null || name.isEmpty()) {
				name = ".SplashScreenActivity";
			}
			if (name.startsWith(".")) {
				name = app.getPackageName() + name;
			}
			launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Activity top = launchActivity(launch);
			// The wait is in seconds: the default of 12 gives 12000 ms of real time.
			long end = System.currentTimeMillis() + Long.getLong("wait", 12) * 1000;
			while (System.currentTimeMillis() < end) {
				// the main thread's clock runs with the real one, so delayed work (the splash) comes due
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// Only the current top activity's starts are read, so an activity started later by
				// an earlier screen is never followed.
				Intent next = shadowOf(top).getNextStartedActivity();
				// Only explicit intents into the app's own package are built; any other intent is
				// printed and left alone.
				if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(app.getPackageName())) {
					System.out.println("-> " + next.getComponent().getClassName());
					top = launchActivity(next);
				} else if (next != null) {
					System.out.println("-> (outside the app) " + next);
				}
				// The real sleep gives the app's worker threads time to finish while the looper
				// clock keeps up with real time.
				Thread.sleep(50);
			}
			// Drains work still due on the main looper before the screen is read.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + top.getClass().getName());
			List<View> windows = windows();
			for (View window : windows) {
				printTexts(window, "  ");
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			// The file is named after the top activity's simple name, so a later run on the same
			// screen overwrites it.
			File png = new File("target/screenshots/" + top.getClass().getSimpleName() + ".png");
			png.getParentFile().mkdirs();
			Bitmap shot = screenshot(top.getWindow().getDecorView(), windows);
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			StandIns.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launchActivity(Intent intent) throws Exception {
		// Loading the class by name lets any activity in the package be built with the intent that
		// started it, extras included.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The root views of every window on the screen: the activities', then dialogs and popups. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() throws Exception {
		// WindowManagerGlobal keeps its root views in the private mViews list, reached here by
		// reflection and copied so that windows opened or closed later do not change the list
		// being walked.
		Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
		views.setAccessible(true);
		return new ArrayList<View>((List<View>) views.get(WindowManagerGlobal.getInstance()));
	}

	private static void printTexts(View view, String indent) {
		// An invisible or gone view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}

	/**
	 * The windows in the order they were opened: a full-screen one (an activity, translucent or
	 * not) as it is, a smaller one (dialog, popup) centred on a dimmed screen.
	 */
	private static Bitmap screenshot(View decor, List<View> windows) {
		// The canvas takes the decor view's size, so the decor must already be laid out: a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			// Windows not yet laid out or not visible are left out.
			if (window.getWidth() == 0 || window.getVisibility() != View.VISIBLE) {
				continue;
			}
			boolean full = window.getWidth() == decor.getWidth() && window.getHeight() == decor.getHeight();
			if (!full) {
				// Each smaller window dims everything drawn before it, so two stacked dialogs dim
				// the screen twice.
				canvas.drawColor(Color.argb(96, 0, 0, 0));
			}
			// save and restore keep each window's offset from adding to the next one's.
			canvas.save();
			// A smaller window is centred: a 600 px wide dialog over a 720 px wide decor starts at
			// x = (720 - 600) / 2 = 60.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, full ? 0 : (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}
}
