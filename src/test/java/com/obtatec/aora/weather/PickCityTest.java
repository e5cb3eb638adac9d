/*
 * Picks cities in the three ways the search screens offer: a pinyin prefix in CitySearchPopWindow,
 * the hot-city grid, and a province then city grid. Each pick closes its screen and appends to the
 * saved list in the order picked. A main screen then fetches only the main city's six days and
 * must show the current temperature, range, wind, dates, lunar date and first-day background.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickCityTest extends WeatherTestBase {
	@Test
	public void cityPickedByPinyinHotCityOrProvinceIsSavedAndMainShowsItsWeather() throws Exception {
		CitySearchPopWindow pop = Robolectric.buildActivity(CitySearchPopWindow.class).setup().get();
		((EditText) pop.findViewById(R.id.et_search)).setText("guangz");
		ListView results = (ListView) pop.findViewById(R.id.lv_results);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		assertTrue(pop.isFinishing());

		CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
		((GridView) search.findViewById(R.id.gv_hot_cities)).performItemClick(null, 1, 1);
		assertTrue(search.isFinishing());

		search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
		search.findViewById(R.id.select_by_province).performClick();
		GridView provinces = (GridView) search.findViewById(R.id.gv_provinces);
		// The province is found by its label rather than a fixed index, so a change in the grid's
		// order does not break the test.
		for (int i = 0; i < provinces.getCount(); i++) {
			if ("广东".equals(provinces.getItemAtPosition(i))) {
				provinces.performItemClick(null, i, i);
			}
		}
		GridView cities = (GridView) search.findViewById(R.id.gv_cities);
		assertEquals("深圳", cities.getItemAtPosition(2));
		cities.performItemClick(null, 2, 2);
		assertTrue(search.isFinishing());
		// Picks are appended, so the first pick, 广州, stays first and remains the main city.
		assertEquals(Arrays.asList(location("广东", "广州"), location("北京", "北京"), location("广东", "深圳")),
				LocationStorage.getInstance().loadLocations());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Exactly one entry: only the main city is fetched on start.
		waitFor(() -> CacheStorage.getInstance().loadWeathers().size() == 1 && texts(main).contains("今日"));
		List<Weather> weathers = CacheStorage.getInstance().loadWeathers().get(location("广东", "广州"));
		assertEquals(6, weathers.size());
		Weather today = weathers.get(0);
		SolarToLunarCalendar lunar = SolarToLunarCalendar.getInstance();
		// The expected lunar text is built from today's date formatted yyyy-MM-dd with "-23-59-59"
		// appended.
		lunar.setTime(new SimpleDateFormat("yyyy-MM-dd").format(today.date) + "-23-59-59");
		List<String> texts = texts(main);
		// The range is written low then high, temperature2 before temperature1, and the last day's
		// weekday comes from entry 5 of the six.
		for (String shown : new String[] { today.temperature + "℃", today.status,
				today.temperature2 + "~" + today.temperature1 + "℃", today.direction1,
				new SimpleDateFormat("yyyy.MM.dd").format(today.date), new SimpleDateFormat(" E").format(today.date),
				lunar.toString(), "今日", new SimpleDateFormat("E").format(weathers.get(5).date) }) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		// The background is chosen from status1, not from the status text shown.
		assertTrue(backgrounds(main).contains(IconHelper.getWeatherBGDrawable(main, today.status1)));
	}
}
