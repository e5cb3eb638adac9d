/*
 * Sets up and tears down what every weather test needs, then offers helpers the tests combine. The
 * servers run once per class, while before and after each test the static service flag is cleared
 * and the storage, RemoteHelper and VersionManager singletons are dropped, so each test builds
 * them on its own context. Tests save cities and main city, fill the cache with fetch, drive
 * activities, then use waitFor to let the looper and worker threads catch up before reading texts,
 * backgrounds and started activities.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.version.VersionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * What the weather tests share: the stand-in servers, a device with the manifest's permissions,
 * and the app's singletons as a new process has them.
 */
public abstract class WeatherTestBase {

	@BeforeClass
	public static void startServers() throws Exception {
		// One start per class: a test that stops a server has to restart it itself.
		StandIns.start();
	}

	@AfterClass
	public static void stopServers() {
		StandIns.stop();
	}

	@Before
	public void newProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only these three permissions; Start grants all that the manifest requests.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
		// The static flag survives from test to test in the same JVM, so each test starts with it
		// false.
		ConfigureActivity.isServiceStarted = false;
		// Dropping here as well as after each test also clears singletons made before the first
		// test of a class.
		dropSingletons();
	}

	/** The singletons keep the context of the test that made them: each test (and the next class) makes its own. */
	@After
	public void dropSingletons() throws Exception {
		ProfileStorage.instance = null;
		LocationStorage.instance = null;
		// These two are cleared by reflection rather than by assignment like the two above.
		for (Class<?> type : new Class<?>[] { RemoteHelper.class, VersionManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Lets the main thread's clock run along with the real one until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms on the looper clock plus 20 ms of real sleep, about 10 s,
		// which gives background fetches time to finish.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a condition that turns true on the last round still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	static Location location(String province, String city) {
		Location location = new Location();
		location.province = province;
		location.city = city;
		return location;
	}

	/** Saves the cities, the first one as the main city. */
	static void saveCities(Location... cities) {
		List<Location> list = new ArrayList<Location>();
		for (Location city : cities) {
			list.add(city);
		}
		LocationStorage.getInstance().saveLocations(list);
		// cities[0] is the main city; calling with no city throws ArrayIndexOutOfBoundsException.
		ProfileStorage.getInstance().saveLocation(cities[0]);
	}

	/** Fetches the cities' weather from the stand-in into the cache, as the app's fetches do. */
	static void fetch(Location... cities) {
		// Loads the whole cache so that cities not named here keep their entries.
		Map<Location, List<Weather>> weathers = CacheStorage.getInstance().loadWeathers();
		for (Location city : cities) {
			// Fetches synchronously on the test thread through RemoteHelper, adding or replacing
			// each named city's entry.
			weathers.put(city, RemoteHelper.getInstance(RuntimeEnvironment.getApplication()).getWeather(city.province, city.city));
		}
		CacheStorage.getInstance().saveWeathers(weathers);
	}

	/**
	 * The drawable resources that the main screen's background switcher holds (Robolectric's
	 * switcher does not track which one is in front).
	 */
	static List<Integer> backgrounds(MainActivity main) {
		ImageSwitcher switcher = (ImageSwitcher) main.findViewById(R.id.bgswitcher);
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < switcher.getChildCount(); i++) {
			Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
			// An empty child records 0, so a resource id never matches it.
			shown.add(drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId());
		}
		return shown;
	}

	/** The texts shown on a screen, in drawing order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown needs the view and all its ancestors visible, so texts under a hidden group are
		// left out even though the walk goes on into it.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The activity the given one started, built and shown as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Reads and consumes the next started activity, so a second follow on the same activity
		// sees the start after it.
		assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		// Built with the started intent itself, so its extras reach the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
