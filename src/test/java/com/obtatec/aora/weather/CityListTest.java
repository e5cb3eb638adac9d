/*
 * Drives the city list end to end: four saved cities load their weather, the add menu opens the
 * search screen, a tapped row becomes the main city, and the delete screen first refuses an empty
 * selection, then removes two checked cities after the dialog is confirmed. Every outcome is read
 * back from the storage singletons that WeatherTestBase clears before each test.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CityListTest extends WeatherTestBase {

	@Test
	public void theListShowsTheCitiesWithWeatherAddsSwitchesAndDeletes() throws Exception {
		Location guangzhou = location("广东", "广州"), beijing = location("北京", "北京"), shanghai = location("上海", "上海");
		Location shanwei = location("广东", "汕尾");
		saveCities(guangzhou, beijing, shanghai, shanwei);
		final ListLocationActivity list = Robolectric.buildActivity(ListLocationActivity.class).setup().get();
		// Three, not four: the test expects one of the four saved cities to be left without cached
		// weather.
		waitFor(() -> CacheStorage.getInstance().loadWeathers().size() == 3);
		// Filling the cache and redrawing the rows are separate steps, so this also waits until a
		// row shows 上海's first-day status.
		waitFor(() -> texts(list).contains(CacheStorage.getInstance().loadWeathers().get(shanghai).get(0).status));

		shadowOf(list).clickMenuItem(R.id.add);
		assertEquals(CitySearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		assertEquals(beijing, ProfileStorage.getInstance().loadLocation());
		assertTrue(list.isFinishing());

		Robolectric.buildActivity(MainActivity.class).setup();
		ListLocationActivity again = Robolectric.buildActivity(ListLocationActivity.class).setup().get();
		assertTrue(texts(again).contains("汕尾"));
		shadowOf(again).clickMenuItem(R.id.delete);
		DeleteLocationActivity delete = follow(again, DeleteLocationActivity.class);
		delete.findViewById(R.id.delete_location).performClick();
		// With no box checked, the delete button only shows this toast and removes nothing.
		assertEquals(delete.getString(R.string.no_city_selected), ShadowToast.getTextOfLatestToast());
		ListView rows = delete.getListView();
		// Checks rows 0 and 1, that is 广州 and 北京, in saved order.
		rows.getChildAt(0).findViewById(R.id.checked).performClick();
		rows.getChildAt(1).findViewById(R.id.checked).performClick();
		delete.findViewById(R.id.delete_location).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button left on the main looper before storage is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(shanghai, shanwei), LocationStorage.getInstance().loadLocations());
		// The main city 北京 was deleted, so the first remaining city, 上海, takes its place.
		assertEquals(shanghai, ProfileStorage.getInstance().loadLocation());
		assertTrue(delete.isFinishing());
	}
}
