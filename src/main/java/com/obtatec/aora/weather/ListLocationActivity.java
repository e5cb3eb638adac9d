/*
 * Shows the saved locations from LocationStorage with the first cached weather of each from
 * CacheStorage, lets the user pick one as the profile location, and fetches missing weather in the
 * background. onResume reloads both stores through refresh, then starts LoadDataTask for locations
 * that have no cached entry, but only when the network is up. The task merges its results into the
 * cache and calls refresh again on success. The adapter reads the activity's locations list and
 * weathers map directly, so both are replaced only on the main thread and followed by
 * notifyDataSetChanged.
 */
package com.obtatec.aora.weather;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The saved cities with their weather. A tap makes a city the main one; the menu adds a city
 * (CitySearchActivity) or deletes some (DeleteLocationActivity). Cities with no weather yet are
 * fetched.
 */
public class ListLocationActivity extends ListActivity {
	/** 最多保存的城市数 */
	public static final int MAX_LOCATIONS = 9;

	private List<Location> locations = new ArrayList<Location>();
	/**
	 * Replaced as a whole by refresh, in the same step that fills locations. getView reads it only
	 * while locations is non-empty, so it is never read before the first refresh.
	 */
	private Map<Location, List<Weather>> weathers;
	private LocationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_location);
		adapter = new LocationAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh must come first: the missing-weather check below calls get on the map that
		// refresh loads.
		refresh();
		List<Location> toFetch = new ArrayList<Location>();
		for (Location location : locations) {
			if (weathers.get(location) == null) {
				toFetch.add(location);
			}
		}
		// Nothing is fetched offline, and those cities keep showing N/A until a later resume that
		// has network.
		if (!toFetch.isEmpty() && Utils.isNetworkAvailable(this)) {
			new LoadDataTask().execute(toFetch.toArray(new Location[toFetch.size()]));
		}
	}

	private void refresh() {
		locations.clear();
		// Refills the same list object the adapter reads rather than assigning a new one.
		locations.addAll(LocationStorage.getInstance().loadLocations());
		weathers = CacheStorage.getInstance().loadWeathers();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes locations directly, since the adapter's items are that list in order.
		// The choice is saved, every widget is asked to redraw, and the screen closes.
		ProfileStorage.getInstance().saveLocation(locations.get(position));
		Utils.updateWidget(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			// The limit is checked only here, before the search opens: with 9 saved cities, add
			// shows a toast instead.
			if (locations.size() >= MAX_LOCATIONS) {
				Toast.makeText(this, R.string.locations_count_over_limit, Toast.LENGTH_SHORT).show();
			} else {
				// Added or deleted cities appear when onResume reloads both stores on return.
				startActivity(new Intent(this, CitySearchActivity.class));
			}
			return true;
		case R.id.delete:
			startActivity(new Intent(this, DeleteLocationActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class LoadDataTask extends AsyncTask<Location, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Location... argv) {
			// Runs off the main thread and reloads the cache itself instead of reading weathers,
			// then writes back that map with only the fetched lists added.
			RemoteHelper remote = RemoteHelper.getInstance(getBaseContext());
			CacheStorage cache = CacheStorage.getInstance();
			Map<Location, List<Weather>> ws = cache.loadWeathers();
			boolean loaded = false;
			for (Location location : argv) {
				List<Weather> list = remote.getWeather(location.province, location.city);
				// A null or empty reply leaves that city's entry as it was; loaded turns true once
				// any city gets data.
				if (list != null && list.size() > 0) {
					ws.put(location, list);
					loaded = true;
				}
			}
			// The && short-circuits, so nothing is saved when no city loaded. A false from either
			// side makes onPostExecute skip the refresh.
			return loaded && cache.saveWeathers(ws);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				refresh();
			}
		}
	}

	private class LocationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return locations.size();
		}

		@Override
		public Object getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: View.inflate(ListLocationActivity.this, R.layout.location_weather_item_view, null);
			Location location = locations.get(position);
			((TextView) view.findViewById(R.id.city)).setText(location.city);
			((TextView) view.findViewById(R.id.province)).setText(location.province);
			TextView status = (TextView) view.findViewById(R.id.status);
			TextView temperature = (TextView) view.findViewById(R.id.temperature);
			ImageView icon = (ImageView) view.findViewById(R.id.weather_icon);
			// Cities without cached weather get N/A and the nodata icon. Otherwise the first entry
			// of the list is shown as today.
			List<Weather> list = weathers.get(location);
			if (list == null) {
				status.setText("N/A");
				temperature.setText("");
				icon.setImageResource(R.drawable.nodata);
				return view;
			}
			Weather today = list.get(0);
			status.setText(today.status);
			icon.setImageResource(IconHelper.get_weather(ListLocationActivity.this, today.status1));
			// Any unit other than celsius is converted through Utils.c2h, and the range lists
			// temperature2 before temperature1.
			if ("celsius".equals(WeatherApplication.getInstance().getSettings().unit)) {
				temperature.setText(String.format(getString(R.string.temperature_range_format_celsius),
						today.temperature2, today.temperature1));
			} else {
				temperature.setText(String.format(getString(R.string.temperature_range_format_fahrenheit),
						Utils.c2h(today.temperature2), Utils.c2h(today.temperature1)));
			}
			return view;
		}
	}
}
