/*
 * A Runnable on the main-thread Handler re-posts itself every settings.frequency milliseconds.
 * Each run checks the setting, then hands the saved cities to an UpdateTask, which fetches in the
 * background and redraws the widgets on the main thread. onStartCommand restarts the chain, and
 * onDestroy ends it and clears ConfigureActivity.isServiceStarted.
 */
package com.obtatec.aora.weather;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

/**
 * While auto refresh is on, fetches the weather of every saved city once each frequency, saves it
 * and redraws the widgets. Stops itself once auto refresh is off.
 */
public class AutoUpdateService extends Service {
	private Handler handler = new Handler();

	private Runnable update = new Runnable() {
		@Override
		public void run() {
			Settings settings = WeatherApplication.getInstance().getSettings();
			if (!settings.autoRefresh) {
				stopSelf();
				return;
			}
			List<Location> locations = LocationStorage.getInstance().loadLocations();
			new UpdateTask().execute(locations.toArray(new Location[locations.size()]));
			handler.postDelayed(this, settings.frequency);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated startService calls from running two chains side by side.
		handler.removeCallbacks(update);
		handler.post(update);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(update);
		ConfigureActivity.isServiceStarted = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** An AsyncTask, so it runs one at a time with the screens' and widgets' fetches. */
	private class UpdateTask extends AsyncTask<Location, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Location... locations) {
			if (!Utils.isNetworkAvailable(getBaseContext())) {
				return false;
			}
			RemoteHelper remote = RemoteHelper.getInstance(getBaseContext());
			CacheStorage cache = CacheStorage.getInstance();
			// Starts from the cached map, so a city whose fetch fails keeps its old weather.
			Map<Location, List<Weather>> weathers = cache.loadWeathers();
			boolean updated = false;
			for (Location location : locations) {
				List<Weather> ws = remote.getWeather(location.province, location.city);
				MainActivity.LOG.print("AutoUpdateService " + location.city + " ws=" + ws);
				if (ws != null && ws.size() > 0) {
					weathers.put(location, ws);
					updated = true;
				}
			}
			// Saves only when at least one city got data: with 3 cities and 1 success, the map is
			// saved with that one city replaced.
			return updated && cache.saveWeathers(weathers);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Widgets are redrawn only after new data was saved; an offline run returns false and
			// the next scheduled run tries again.
			if (result) {
				Utils.updateWidget(AutoUpdateService.this);
			}
		}
	}
}
