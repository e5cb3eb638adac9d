/*
 * Robolectric tests of the three home-screen widgets (TimeWidget, Widget4_1, Widget4_2) and of
 * WidgetConfigureActivity, run the way a launcher and the system would run them. Each test creates
 * widgets through the shadow AppWidgetManager and sets the clock with setClock. runUpdates then
 * delivers pending broadcasts and runs any UpdateService the widgets started, because Robolectric
 * only records a started service and does not run it. Rendered views are read back with text,
 * image and digits, and tap returns the activity a click launched. newWidgetProcess runs before
 * every test and clears the widgets' mutable statics, so an alarm or click intent kept by one test
 * cannot carry into the next.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

/** The home-screen widgets as the launcher places them and the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends WeatherTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	final Location guangzhou = location("广东", "广州");

	/** The widgets keep their alarms and click intents in statics, which a new process has empty. */
	@Before
	public void newWidgetProcess() throws Exception {
		// Only static, non-final, non-array fields are reset: booleans become false and every
		// other type becomes null. A static primitive field of any other type would make Field.set
		// throw here. Arrays are skipped and keep their contents.
		for (Class<?> widget : new Class<?>[] { TimeWidget.class, Widget4_1.class, Widget4_2.class }) {
			for (Field field : widget.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isArray()) {
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? false : null);
				}
			}
		}
		// Puts the system into 12-hour mode. The tests expect 15:27 to be drawn as the digits
		// "0327" with "pm" shown beside them.
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
	}

	/**
	 * Shadow of the app's widget manager; the tests create widgets through it and read the views
	 * it rendered for them.
	 */
	ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * Sets the clock to 3:MM or 15:MM of the day: Robolectric's Time reads this clock, while Calendar
	 * (which picks am or pm) reads the real one, so the half of the day stays the real one.
	 */
	static boolean setClock(int month, int day, int minute) {
		// Worked case: if the real time is in the afternoon and minute is 27, the clock is set to
		// 15:27, and the widgets are expected to show "0327" with "pm".
		boolean pm = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM;
		Calendar clock = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds. Without it, the current time's seconds
		// would be carried over, and a minute tick would fall at an unpredictable moment.
		clock.clear();
		clock.set(2024, month, day, pm ? 15 : 3, minute);
		SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		return pm;
	}

	/** Delivers the broadcasts sent so far and runs the update services that they started, as the system does. */
	void runUpdates() {
		// Runs the queued broadcasts, such as APPWIDGET_UPDATE or a fired alarm, so the widgets
		// have started their services before the queue below is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each getNextStartedService call removes one entry, so this loop empties the queue.
		// Services whose names do not end in "$UpdateService", such as TimeWidgetService, are
		// removed and not run.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			String name = started.getComponent().getClassName();
			if (name.endsWith("$UpdateService")) {
				// Any UpdateService that is not Widget4_1's is taken to be Widget4_2's.
				Class<? extends Service> type = name.equals(Widget4_1.UpdateService.class.getName())
						? Widget4_1.UpdateService.class : Widget4_2.UpdateService.class;
				// Creates the service with the recorded intent and runs onStartCommand
				// synchronously, with flags 0 and start id 1.
				Robolectric.buildService(type, started).create().startCommand(0, 1);
			}
		}
	}

	static String text(View widget, int id) {
		TextView view = (TextView) widget.findViewById(id);
		// A hidden view gives null rather than its text. This lets the asserts tell a hidden field
		// apart from a visible empty one, such as the "" temperature shown for a city that has no
		// data.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	static int image(View widget, int id) {
		// Returns the resource id the drawable was inflated from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The four clock digits drawn, e.g. "0327". */
	String digits(View widget) {
		String digits = "";
		for (int id : new int[] { R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2 }) {
			// Each digit's drawable entry name is "num" followed by the digit, so an entry named
			// "num3" contributes "3".
			digits += app.getResources().getResourceEntryName(image(widget, id)).substring("num".length());
		}
		return digits;
	}

	/** A tap on a part of a widget: the activity that it opened. */
	Intent tap(View widget, int id) {
		// The click fires the pending intent set on the view. If that intent is a broadcast,
		// runUpdates delivers it. The result is null when nothing was started.
		widget.findViewById(id).performClick();
		runUpdates();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void clockWidgetDrawsTimeDateAndLunarDateTicksEachMinuteUnlessLockedAndOpensClockSettingsCalendar() throws Exception {
		boolean pm = setClock(Calendar.FEBRUARY, 4, 27);
		int id = widgets().createWidget(TimeWidget.class, R.layout.time_widget);
		View clock = widgets().getViewFor(id);
		// At 3:27 or 15:27 in 12-hour mode, the four digit images read "0327".
		assertEquals("0327", digits(clock));
		assertEquals(pm ? "pm" : "am", text(clock, R.id.am_pm_timewidget));
		assertEquals("2月4日", text(clock, R.id.date));
		assertEquals("星期日", text(clock, R.id.weekday));
		assertEquals("农历立春", text(clock, R.id.lunar));

		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
		// The alarm the widget scheduled for the next minute. Firing its PendingIntent after
		// moving the clock stands for the minute tick.
		ScheduledAlarm tick = shadowOf(alarms).peekNextScheduledAlarm();
		setClock(Calendar.FEBRUARY, 4, 28);
		tick.operation.send();
		runUpdates();
		assertEquals("0328", digits(clock));

		// Restricted input mode means the keyguard is up. The test expects that a tick neither
		// redraws the clock nor schedules a new alarm, so the same alarm is still the next one.
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		tick = shadowOf(alarms).peekNextScheduledAlarm();
		setClock(Calendar.FEBRUARY, 4, 29);
		tick.operation.send();
		runUpdates();
		assertEquals("0328", digits(clock));
		assertSame(tick, shadowOf(alarms).peekNextScheduledAlarm());
		setClock(Calendar.FEBRUARY, 5, 29);
		// Unlocking is expected to redraw the clock at once. The day has changed in the meantime,
		// so the weekday and lunar lines change as well.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		runUpdates();
		assertEquals("0329", digits(clock));
		assertEquals("星期一", text(clock, R.id.weekday));
		assertEquals("农历腊月廿六", text(clock, R.id.lunar));

		// Registers the clock, date-settings and calendar activities, and checkActivities(true)
		// makes startActivity throw when nothing resolves. Each tap must therefore target one of
		// these activities.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.DateTimeSettings");
		packages.addActivityIfNotPresent(settings);
		IntentFilter dateSettings = new IntentFilter("android.settings.DATE_SETTINGS");
		dateSettings.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(settings, dateSettings);
		packages.addActivityIfNotPresent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"));
		packages.addActivityIfNotPresent(new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"));
		shadowOf(app).checkActivities(true);
		assertEquals("com.google.android.deskclock", tap(clock, R.id.hour_lay).getComponent().getPackageName());
		assertEquals("android.settings.DATE_SETTINGS", tap(clock, R.id.minute_lay).getAction());
		assertEquals("com.google.android.calendar", tap(clock, R.id.date_lay).getComponent().getPackageName());
	}

	@Test
	public void theClockServiceRunsFromTheFirstClockToTheLastAndThenStaysStopped() throws Exception {
		TimeWidget clock = new TimeWidget();
		// ENABLED is sent when the first clock is placed and DISABLED when the last one is
		// removed. The test expects the service to be started on the first and stopped on the
		// second.
		clock.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TimeWidgetService.class.getName(), started.getComponent().getClassName());
		ServiceController<TimeWidgetService> service = Robolectric.buildService(TimeWidgetService.class, started).create();

		clock.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(TimeWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying the service, as the system does after a stop, must not start it again.
		service.destroy();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void widget4x1ShowsTheMainCitysCachedWeatherInTheSetUnitOrNoDataAndOpensTheAppOrAClock() throws Exception {
		setClock(Calendar.FEBRUARY, 4, 27);
		saveCities(guangzhou);
		fetch(guangzhou);
		// With the fahrenheit unit, the expected text converts both values with Utils.c2h, low
		// (temperature2) first, then high (temperature1).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WeatherApplication.KEY_UNIT, "fahrenheit").commit();
		int id = widgets().createWidget(Widget4_1.class, R.layout.widget4_1);
		runUpdates();
		View widget = widgets().getViewFor(id);
		Weather today = CacheStorage.getInstance().loadWeathers().get(guangzhou).get(0);
		assertEquals("0327", digits(widget));
		assertEquals("广州", text(widget, R.id.city_short));
		assertEquals(IconHelper.get_weather(app, today.status1), image(widget, R.id.weather_icon));
		assertEquals(today.status, text(widget, R.id.weather_status));
		assertEquals(Utils.c2h(today.temperature2) + "~" + Utils.c2h(today.temperature1) + "℉", text(widget, R.id.temperature));

		// Listing the second city first makes it the main city. It has no cached weather, so the
		// widget shows the nodata icon and a visible, empty temperature.
		saveCities(location("广东", "深圳"), guangzhou);
		Utils.updateWidget(app);
		runUpdates();
		assertEquals("深圳", text(widget, R.id.city_short));
		assertEquals(R.drawable.nodata, image(widget, R.id.weather_icon));
		assertEquals("", text(widget, R.id.temperature));

		assertEquals(SplashScreenActivity.class.getName(), tap(widget, R.id.lay_left).getComponent().getClassName());
		assertEquals("com.android.deskclock", tap(widget, R.id.lay_right).getComponent().getPackageName());
	}

	@Test
	public void widget4x2FetchesTheMainCitysWeatherOnATapOnItsRightOrSaysThereIsNoNetwork() throws Exception {
		saveCities(guangzhou);
		int id = widgets().createWidget(Widget4_2.class, R.layout.widget4_2);
		runUpdates();
		final View widget = widgets().getViewFor(id);
		assertEquals("广州", text(widget, R.id.city_short));
		assertEquals(R.drawable.nodata, image(widget, R.id.weather_icon));

		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the tap is expected to give only the no-network toast. The saved
		// NetworkInfo is put back so that the second tap can fetch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		widget.findViewById(R.id.lay_right).performClick();
		runUpdates();
		assertEquals(app.getString(R.string.no_network_msg), ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		widget.findViewById(R.id.lay_right).performClick();
		runUpdates();
		assertEquals(app.getString(R.string.updating_weather), ShadowToast.getTextOfLatestToast());
		// The fetch finishes off the main thread. Each poll runs runUpdates again until the
		// widget's icon is no longer nodata.
		waitFor(() -> {
			runUpdates();
			return R.drawable.nodata != image(widget, R.id.weather_icon);
		});
		Weather today = CacheStorage.getInstance().loadWeathers().get(guangzhou).get(0);
		assertEquals(IconHelper.get_weather(app, today.status1), image(widget, R.id.weather_icon));
		assertEquals(today.status, text(widget, R.id.weather_status));
		// No unit preference is set in this test, so the temperature is shown in Celsius.
		assertEquals(today.temperature2 + "~" + today.temperature1 + "℃", text(widget, R.id.temperature));

		assertEquals(SplashScreenActivity.class.getName(), tap(widget, R.id.lay_left).getComponent().getClassName());
		assertEquals("com.android.deskclock", tap(widget, R.id.lay_time).getComponent().getPackageName());
	}

	@Test
	public void updateWidgetRedrawsAllThreeWidgets() throws Exception {
		setClock(Calendar.FEBRUARY, 5, 10);
		View clock = widgets().getViewFor(widgets().createWidget(TimeWidget.class, R.layout.time_widget));
		View widget4x1 = widgets().getViewFor(widgets().createWidget(Widget4_1.class, R.layout.widget4_1));
		View widget4x2 = widgets().getViewFor(widgets().createWidget(Widget4_2.class, R.layout.widget4_2));
		runUpdates();
		assertEquals("0310", digits(clock));
		// Before any city is saved, both weather widgets show their no-data layouts.
		assertEquals(View.VISIBLE, widget4x1.findViewById(R.id.lay_left_when_nodata).getVisibility());
		assertEquals(View.VISIBLE, widget4x2.findViewById(R.id.lay_when_nodata).getVisibility());

		saveCities(guangzhou);
		setClock(Calendar.FEBRUARY, 5, 11);
		// A single Utils.updateWidget call is expected to redraw all three widgets, including the
		// clock's new minute.
		Utils.updateWidget(app);
		runUpdates();
		assertEquals("0311", digits(clock));
		assertEquals("广州", text(widget4x1, R.id.city_short));
		assertEquals("广州", text(widget4x2, R.id.city_short));
	}

	@Test
	public void configuringANewWidgetReturnsOkForItsIdAndDrawsItAndABadIdIsCancelled() throws Exception {
		setClock(Calendar.FEBRUARY, 4, 27);
		// Id 7 is bound to Widget4_2 first, so the configure activity has a provider to draw. The
		// result must carry the same id back for the host to keep the widget.
		widgets().bindAppWidgetId(7, new ComponentName(app, Widget4_2.class));
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		runUpdates();
		assertEquals("0327", digits(widgets().getViewFor(7)));

		activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
