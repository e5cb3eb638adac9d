/*
 * Covers the settings screen and the auto-refresh offer. The unit preference changes the
 * temperatures the main screen draws on its next resume. The auto_refresh box starts and stops
 * AutoUpdateService and moves the static ConfigureActivity.isServiceStarted flag that
 * WeatherTestBase resets before each test.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WeatherTestBase {

	/** As a tap on a check box preference. */
	static void click(CheckBoxPreference preference) {
		// Like a tap, this stores the new state only when the change listener accepts it; a
		// refused change leaves the box as it was.
		boolean checked = !preference.isChecked();
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, checked)) {
			preference.setChecked(checked);
		}
	}

	@Test
	public void theUnitSwitchesTheTemperaturesShownToFahrenheitAndBack() throws Exception {
		Location guangzhou = location("广东", "广州");
		saveCities(guangzhou);
		fetch(guangzhou);
		Weather today = CacheStorage.getInstance().loadWeathers().get(guangzhou).get(0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(texts(main).contains(today.temperature + "℃"));

		main.findViewById(R.id.menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.setting).performClick();
		ConfigureActivity configure = follow(main, ConfigureActivity.class);
		ListPreference unit = (ListPreference) configure.findPreference("temperature_unit");
		// ListPreference.setValue stores the value without calling the change listener, so the
		// main screen only sees it when it reads the preference again.
		unit.setValue("fahrenheit");
		// The main screen redraws its temperatures on resume, so pausing and resuming picks up the
		// new unit.
		controller.pause().resume();
		assertTrue(texts(main).contains(Utils.c2h(today.temperature) + "℉"));
		assertTrue(texts(main).contains(Utils.c2h(today.temperature2) + "~" + Utils.c2h(today.temperature1) + "℉"));
		// -17 × 9 / 5 + 32 = 1.4, and c2h gives 1, dropping the fraction.
		assertEquals(1, Utils.c2h(-17));
		unit.setValue("celsius");
		controller.pause().resume();
		assertTrue(texts(main).contains(today.temperature + "℃"));
	}

	@Test
	public void autoRefreshOnRunsTheUpdateServiceWhichRefreshesTheCitiesAndOffStopsIt() throws Exception {
		Location guangzhou = location("广东", "广州"), beijing = location("北京", "北京");
		saveCities(guangzhou, beijing);
		Application app = RuntimeEnvironment.getApplication();
		ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
		CheckBoxPreference autoRefresh = (CheckBoxPreference) configure.findPreference("auto_refresh");
		click(autoRefresh);
		// The service intent is only recorded by Robolectric, so the next line builds and starts
		// the service with that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoUpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AutoUpdateService.class, started).create().startCommand(0, 1);
		// The service fills the cache for both saved cities, not just the main one.
		waitFor(() -> CacheStorage.getInstance().loadWeathers().size() == 2);

		// A second click turns the box off, which stops the service and clears the static flag.
		click(autoRefresh);
		assertEquals(AutoUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(false, ConfigureActivity.isServiceStarted);
	}

	@Test
	public void theFirstStartOffersAutoRefresh() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no stored preference, the first main screen offers auto-refresh in a dialog.
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button left on the main looper before the preference and started
		// service are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_refresh", false));
		assertEquals(AutoUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// newProcess set the flag to false, so true here shows that accepting the offer set it.
		assertTrue(ConfigureActivity.isServiceStarted);
	}
}
