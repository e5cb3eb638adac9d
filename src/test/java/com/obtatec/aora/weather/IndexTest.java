/*
 * Checks IndexActivity's four index rows, reached through the main screen's menu popup. Each row
 * shows a name, a text field of today's weather and a star rating derived from the matching
 * numeric field. A tap swaps the list for a detail pane, and back swaps it again without closing
 * the screen. The second test blanks the numeric fields in the cache to show that the detail still
 * opens.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndexTest extends WeatherTestBase {

	@Test
	public void fourIndexesWithStarsATapShowsTheDetailAndBackReturns() throws Exception {
		Location guangzhou = location("广东", "广州");
		saveCities(guangzhou);
		fetch(guangzhou);
		Weather today = CacheStorage.getInstance().loadWeathers().get(guangzhou).get(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu).performClick();
		// The menu opens a popup window, so the button is found through the application shadow's
		// latest popup rather than in the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.index_s).performClick();
		IndexActivity index = follow(main, IndexActivity.class);
		ListView list = (ListView) index.findViewById(R.id.index_list);
		assertEquals(4, list.getAdapter().getCount());
		View car = list.getChildAt(1);
		assertEquals(index.getString(R.string.car_wash_index), ((TextView) car.findViewById(R.id.index_name)).getText().toString());
		assertEquals(today.xcz_d, ((TextView) car.findViewById(R.id.index_info)).getText().toString());
		// Stars run backwards from the value: if xcz were "2", the bar would show 5 - 2 = 3.
		assertEquals(5 - Integer.parseInt(today.xcz), ((RatingBar) car.findViewById(R.id.index_rating)).getRating(), 0);

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_item_detail).getVisibility());
		// The detail text is indented by four spaces ahead of chy_d.
		assertEquals("    " + today.chy_d, ((TextView) index.findViewById(R.id.index_item_info)).getText().toString());
		// For this index the value is halved with integer division before subtracting: a chy of
		// "7" gives 7 / 2 = 3 and so 5 - 3 = 2 stars.
		assertEquals(5 - Integer.parseInt(today.chy) / 2, ((RatingBar) index.findViewById(R.id.index_item_rating)).getRating(), 0);

		// While the detail is shown, back returns to the list instead of finishing the activity.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.index_item_detail).getVisibility());
		assertFalse(index.isFinishing());
	}

	@Test
	public void aTapOnAnIndexWithoutAValueShowsItsDetail() throws Exception {
		Location guangzhou = location("广东", "广州");
		saveCities(guangzhou);
		fetch(guangzhou);
		Map<Location, List<Weather>> weathers = CacheStorage.getInstance().loadWeathers();
		Weather today = weathers.get(guangzhou).get(0);
		// Both numeric fields are nulled and saved back before the activity is built, so it reads
		// them without values.
		today.chy = null;
		today.xcz = null;
		CacheStorage.getInstance().saveWeathers(weathers);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.index_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("    " + today.chy_d, ((TextView) index.findViewById(R.id.index_item_info)).getText().toString());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After back, a second row still opens its own detail.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_item_detail).getVisibility());
		assertEquals("    " + today.xcz_d, ((TextView) index.findViewById(R.id.index_item_info)).getText().toString());
	}
}
