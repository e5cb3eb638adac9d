/*
 * Covers paging between cities on the main screen and the two paging list views. Swiping to a page
 * makes its city the main one, changes the background, forecast tab and checked dot, and only
 * nearby pages stay in the pager. MyHList and ViewPage must fill their first two pages whether the
 * adapter arrives before or after the first layout.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.obtatec.aora.weather.horList.MyHList;
import com.obtatec.aora.weather.horList.ViewPage;
import com.obtatec.aora.weather.horList.WeatherAreaPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest extends WeatherTestBase {

	@Test
	public void swipingToTheNextCityMakesItMainWithItsForecastBackgroundAndDot() throws Exception {
		Location guangzhou = location("广东", "广州"), beijing = location("北京", "北京");
		saveCities(guangzhou, beijing);
		fetch(guangzhou, beijing);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.hor_scrollbar);
		// One dot per saved city, the first checked at start.
		assertEquals(2, dots.getChildCount());
		assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId());

		((ViewPager) main.findViewById(R.id.content)).setCurrentItem(1, true);
		final Weather today = CacheStorage.getInstance().loadWeathers().get(beijing).get(0);
		final String range = today.temperature2 + "~" + today.temperature1 + "℃";
		waitFor(() -> backgrounds(main).contains(IconHelper.getWeatherBGDrawable(main, today.status1))
				&& texts(main.findViewById(R.id.tab_weathers)).contains(range));
		// Paging changes the stored main city, not just the screen.
		assertEquals(beijing, ProfileStorage.getInstance().loadLocation());
		assertTrue(texts(main).contains("北京"));
		assertTrue(texts(main.findViewById(R.id.tab_weathers)).contains(range));
		assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());
	}

	@Test
	public void pagesSwipedAwayLeaveThePagerAndAShrunkenListDropsItsPages() throws Exception {
		Location guangzhou = location("广东", "广州"), beijing = location("北京", "北京"), shanghai = location("上海", "上海");
		saveCities(guangzhou, beijing, shanghai);
		fetch(guangzhou, beijing, shanghai);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.content);
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(2, false);
		// With ViewPager's default of one page kept on each side, page 2 keeps pages 1 and 2 and
		// page 0 keeps pages 0 and 1; a count of 2 shows that pages leaving that range are removed
		// from the pager.
		assertEquals(2, pager.getChildCount());
		pager.setCurrentItem(0, false);
		assertEquals(2, pager.getChildCount());

		Vector<Weather> shown = new Vector<Weather>();
		for (Location city : new Location[] { guangzhou, beijing, shanghai }) {
			shown.add(CacheStorage.getInstance().loadWeathers().get(city).get(0));
		}
		// The test owns this Vector, so it can shrink the data under the adapter.
		WeatherAreaPagerAdapter adapter = new WeatherAreaPagerAdapter(shown, main);
		pager.setAdapter(adapter);
		pager.setCurrentItem(2, false);
		// The current page's city is removed: after the notify, the pager must hold no more than
		// the two remaining pages.
		shown.remove(2);
		adapter.notifyDataSetChanged();
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void pagingListsFillTheirPagesWhetherTheAdapterComesBeforeOrAfterTheFirstLayout() throws Exception {
		ViewPage forecast = new ViewPage(RuntimeEnvironment.getApplication());
		layOut(forecast);
		forecast.setAdapter(pages());
		assertPagesShown(forecast);

		MyHList before = new MyHList(RuntimeEnvironment.getApplication());
		BaseAdapter adapter = pages();
		before.setAdapter(adapter);
		// The notify and idle happen before any layout, while the list has no size.
		adapter.notifyDataSetChanged();
		idle();
		layOut(before);
		assertPagesShown(before);

		MyHList after = new MyHList(RuntimeEnvironment.getApplication());
		layOut(after);
		after.setAdapter(pages());
		assertPagesShown(after);
	}

	static BaseAdapter pages() {
		Application app = RuntimeEnvironment.getApplication();
		// Three single-line string pages, one more than the two that must be filled.
		return new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] { "1", "2", "3" });
	}

	static void idle() {
		// Twenty milliseconds on the looper clock let posted layout and fill work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void layOut(View list) {
		// Exact specs give the list a fixed 480 × 200 size, as a parent's layout would.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200);
		idle();
	}

	/** The first page and the one after it hold their views, the third none. */
	static void assertPagesShown(View list) {
		idle();
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.hlist_content);
		assertEquals(3, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("page " + i, i < 2 ? 1 : 0, ((ViewGroup) pages.getChildAt(i)).getChildCount());
		}
	}
}
