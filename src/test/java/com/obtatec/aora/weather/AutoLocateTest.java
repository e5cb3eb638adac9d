/*
 * Robolectric tests of auto-location in the city pickers. A simulated network fix is geocoded
 * through the Addresses shadow and its city saved. No fix must end in the timeout toast.
 * Restarting after a cancel must leave one listener per screen, and destroying both screens must
 * leave none.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.location.Geocoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoLocateTest.Addresses.class)
public class AutoLocateTest extends WeatherTestBase {

	/** The device's geocoder, which knows the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class Addresses {
		/**
		 * Static, so a test sets it before the geocoder is asked.
		 */
		public static List<Address> found;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and the limit and returns the list exactly as set.
			return found;
		}
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void thePositionIsGeocodedAndItsCityAddedAsTheMainCity() throws Exception {
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).simulateLocation(fix);
		Address address = new Address(Locale.CHINA);
		// The address carries province and city names with suffixes that the saved location is
		// expected to drop. The district is not kept at all.
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("福田区");
		Addresses.found = Arrays.asList(address);

		// Clicking item 0 of the hot-city grid starts auto-location.
		final CitySearchPopWindow pop = Robolectric.buildActivity(CitySearchPopWindow.class).setup().get();
		((GridView) pop.findViewById(R.id.gv_hot_cities)).performItemClick(null, 0, 0);
		// The pop-up finishes itself once the city is stored.
		waitFor(() -> pop.isFinishing());
		// The located city becomes the only saved location and the profile's current one, and a
		// toast confirms it.
		assertEquals(Arrays.asList(location("广东", "深圳")), LocationStorage.getInstance().loadLocations());
		assertEquals(location("广东", "深圳"), ProfileStorage.getInstance().loadLocation());
		assertEquals("定位成功：广东 深圳", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFixInFortySecondsGivesTheTimeoutMessage() throws Exception {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
		((GridView) search.findViewById(R.id.gv_provinces)).performItemClick(null, 0, 0);
		// A real 40-second wait: with no fix simulated, only the locator's own timeout can end the
		// attempt.
		Thread.sleep(40000);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(search.getString(R.string.auto_navigation_timeout_msg), ShadowToast.getTextOfLatestToast());
		// A timed-out attempt saves nothing.
		assertTrue(LocationStorage.getInstance().loadLocations().isEmpty());
	}

	@Test
	public void autoLocateStartedAgainAfterTheSpinnerIsCancelledReplacesTheFirstAttempt() throws Exception {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<CitySearchActivity> search = Robolectric.buildActivity(CitySearchActivity.class).setup();
		ActivityController<CitySearchPopWindow> pop = Robolectric.buildActivity(CitySearchPopWindow.class).setup();
		for (GridView autoLocate : new GridView[] { (GridView) search.get().findViewById(R.id.gv_provinces),
				(GridView) pop.get().findViewById(R.id.gv_hot_cities) }) {
			// Each screen starts auto-location twice and cancels the spinner dialog after each
			// start.
			for (int i = 0; i < 2; i++) {
				autoLocate.performItemClick(null, 0, 0);
				ShadowDialog.getLatestDialog().cancel();
			}
		}
		// 2 is one listener per screen, so each restart replaced the earlier request rather than
		// adding to it.
		assertEquals(2, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		search.destroy();
		pop.destroy();
		// Destroying both activities removes their listeners.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
