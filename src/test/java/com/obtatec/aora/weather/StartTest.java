/*
 * Lets the splash screen's delay pass on the main looper clock, then follows it to the main
 * screen. With no saved city, that screen opens the city search popup, and the version server must
 * have received exactly one check.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WeatherTestBase {

	@Test
	public void splashOpensMainWhichAsksForACityAndChecksTheVersion() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Two seconds on the looper clock bring the splash's delayed start of the main screen due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = follow(splash, MainActivity.class);
		follow(main, CitySearchPopWindow.class);
		// Waiting stops at the first check; the assert then confirms no second one has arrived.
		waitFor(() -> VersionServer.checks().size() == 1);
		assertEquals(1, VersionServer.checks().size());
	}
}
