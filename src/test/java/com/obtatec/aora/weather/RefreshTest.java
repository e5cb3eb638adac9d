/*
 * Drives the refresh button, a MyProgressBar that carries an animation only while a fetch runs, so
 * a null animation marks the end of every fetch waited on here. A good fetch shows up as a newer
 * sync_time in the cache; a stopped server, a city the server does not serve, and an empty city
 * list each end in their own toast.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.obtatec.aora.weather.horList.MyProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends WeatherTestBase {

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void refreshSpinsFetchesAndRedrawsOrTellsWhatFailed() throws Exception {
		saveCities(location("广东", "广州"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MyProgressBar refresh = (MyProgressBar) main.findViewById(R.id.refresh_ref);
		// The main screen fetches once on its own at start; the test waits for that fetch to end
		// before tapping.
		waitFor(() -> refresh.getAnimation() == null && texts(main).contains("今日"));
		// A sync_time greater than this one proves the tap fetched again.
		long fetched = CacheStorage.getInstance().loadWeathers().get(location("广东", "广州")).get(0).sync_time;

		refresh.performClick();
		assertNotNull(refresh.getAnimation());
		waitFor(() -> CacheStorage.getInstance().loadWeathers().get(location("广东", "广州")).get(0).sync_time > fetched);

		// The servers are started once per class in WeatherTestBase, so finally restarts this one
		// for the tests that follow.
		WeatherServer.stop();
		try {
			refresh.performClick();
			waitFor(() -> refresh.getAnimation() == null);
			assertEquals(string(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
		} finally {
			WeatherServer.start();
		}
	}

	@Test
	public void aCityTheServerDoesNotKnowGivesTheDataError() throws Exception {
		saveCities(location("广东", "广州"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// A first main screen caches 广州's weather before 汕尾 is put first as the main city.
		waitFor(() -> !CacheStorage.getInstance().loadWeathers().isEmpty());
		saveCities(location("广东", "汕尾"), location("广东", "广州"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.refresh_ref).getAnimation() == null);
		assertEquals(string(R.string.service_data_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoCityRefreshIsRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.refresh_ref).performClick();
		assertEquals(string(R.string.widget_refuse_to_update), ShadowToast.getTextOfLatestToast());
		// Without a city, the pager stays invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.content).getVisibility());
	}
}
