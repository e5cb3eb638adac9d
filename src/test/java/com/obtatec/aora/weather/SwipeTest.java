package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest extends WeatherTestBase {

	@Test
	public void swipingToTheNextCityMakesItMainWithItsForecastBackgroundAndDot() throws Exception {
		Location guangzhou = location("广东", "广州"), beijing = location("北京", "北京");
		saveCities(guangzhou, beijing);
		fetch(guangzhou, beijing);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.hor_scrollbar);
		assertEquals(2, dots.getChildCount());
		assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId());

		((ViewPager) main.findViewById(R.id.content)).setCurrentItem(1, true);
		final Weather today = CacheStorage.getInstance().loadWeathers().get(beijing).get(0);
		final String range = today.temperature2 + "~" + today.temperature1 + "℃";
		waitFor(() -> backgrounds(main).contains(IconHelper.getWeatherBGDrawable(main, today.status1))
				&& texts(main.findViewById(R.id.tab_weathers)).contains(range));
		assertEquals(beijing, ProfileStorage.getInstance().loadLocation());
		assertTrue(texts(main).contains("北京"));
		assertTrue(texts(main.findViewById(R.id.tab_weathers)).contains(range));
		assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());
	}
}
