/*
 * Lets the user add a province and city pair to the list kept by LocationStorage, by tapping a hot
 * city, drilling from a province to one of its cities, typing a prefix, or locating the device.
 * The static tables in Constants are filled once from raw resources and copied into the cities
 * map, which the grids and the search filter then read. Every manual pick goes through
 * addLocation; auto-location instead starts a map manager, reverse-geocodes the first position,
 * and matches the address against the province table, while a 40-second timer reports a timeout
 * through the handler. currentViewIndex records which of five panels is showing, adjustView
 * applies it, and the back key steps it back.
 */
package com.obtatec.aora.weather;

import static com.obtatec.aora.weather.Constants.citiesPy;
import static com.obtatec.aora.weather.Constants.hotCities;
import static com.obtatec.aora.weather.Constants.hotCityMap;
import static com.obtatec.aora.weather.Constants.provinces;
import static com.obtatec.aora.weather.Constants.provincesPy;
import static com.obtatec.aora.weather.MainActivity.LOG;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.base.net.NetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CitySearchActivity extends Activity implements OnTouchListener {

	/**
	 * True while an auto-location attempt is waiting for an address; the timer task posts the
	 * timeout only while it is still true, and a null position or any address result clears it.
	 * Being static, it is shared by every instance of this screen.
	 */
	private static boolean IS_AUTO_NAVI_TIMEOUT;
	/**
	 * Message code posted by the timeout task and handled in handler.
	 */
	private static final int ACTION_AUTO_NAVI_TIMEOUT = 0;

	private EditText search_et;
	private ImageButton clearKeyword;
	private ProgressDialog pDialog;

	private TextView selectByProvinceTv;
	private TextView hotCityTv;
	private TextView navi_tv;
	private TextView noResult;

	/** 热门城市列表 */
	private GridView hotCitiesGv;
	/** 省份列表 */
	private GridView provinces_gv;
	/** 城市列表 */
	private GridView cities_gv;
	/** 搜索结果列表 */
	private ListView searchResults;

	/** 选中的省份 */
	private CharSequence selectedProvince;
	/** 选中的城市 */
	private CharSequence selectedCity;

	/** 被搜索到的城市 */
	private List<Location> matchedLocations = new ArrayList<Location>();

	/** 城市信息，保存着所有省份与其对应的城市列表 */
	private Map<CharSequence, List<CharSequence>> cities = new HashMap<CharSequence, List<CharSequence>>();
	/** 省份名称 */
	private List<CharSequence> provinceNames = new ArrayList<CharSequence>();

	private ArrayAdapter<CharSequence> hotCityAdapter;
	private ArrayAdapter<CharSequence> provincesAdapter;
	private ArrayAdapter<CharSequence> citiesAdapter;
	private SearchResultAdapter searchAdapter;

	/**
	 * Map manager of the current auto-location attempt; replaced by each startAutoNavigation, and
	 * stopped on timeout, on an address result and in onDestroy.
	 */
	private BMapManager mapManager;
	/**
	 * Timer that raises the timeout for the current attempt; cancelled once a result arrives or
	 * the screen is destroyed.
	 */
	private Timer timer;

	/**
	 * Panel codes understood by adjustView and onKeyDown; they are switch labels, not child
	 * positions in the layout.
	 */
	private static final int HotCitiesGridViewIndex = 0;
	private static final int ProvincesGridViewIndex = 1;
	private static final int CitiesGridViewIndex = 2;
	private static final int SearchResultListViewIndex = 3;
	private static final int NoResultTextViewIndex = 4;

	/**
	 * Starts on the hot-city panel, which matches the setCurrentTab(0) call in onCreate.
	 */
	private int currentViewIndex = HotCitiesGridViewIndex;
	
	private static boolean flag = false;

	/**
	 * Created while the activity is constructed on the main thread, so the timeout sent from the
	 * Timer thread is handled on the UI thread, where the dialog and toasts may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTION_AUTO_NAVI_TIMEOUT:
				dismissDialog();
				if (mapManager != null) {
					mapManager.stop();
				}
				if (timer != null) {
					timer.cancel();
				}
				// The timeout toast has a separate wording when NetConfig reports the WAP network
				// mode.
				if (NetConfig.getNetMode(CitySearchActivity.this).equals("WAP")) {
					Toast.makeText(CitySearchActivity.this,
							R.string.wap_auto_navigation_timeout_msg,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CitySearchActivity.this,
							R.string.auto_navigation_timeout_msg,
							Toast.LENGTH_LONG).show();
				}

				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_search);

		search_et = (EditText) findViewById(R.id.et_search);
		 search_et.setFocusableInTouchMode(true);

		 // Touches on the search field go to onTouch below, which handles the keyboard and
		 // consumes the event.
		 search_et.setOnTouchListener(this);
		provinces_gv = (GridView) findViewById(R.id.gv_provinces);
		cities_gv = (GridView) findViewById(R.id.gv_cities);
		hotCitiesGv = (GridView) findViewById(R.id.gv_hot_cities);
		searchResults = (ListView) findViewById(R.id.lv_results);

		navi_tv = (TextView) findViewById(R.id.tv_navi);
		noResult = (TextView) findViewById(R.id.no_result);
		hotCityTv = (TextView) findViewById(R.id.hot_city);
		selectByProvinceTv = (TextView) findViewById(R.id.select_by_province);
		// Highlights the hot-city tab to match the panel shown first.
		setCurrentTab(0);
		clearKeyword = (ImageButton) findViewById(R.id.clear);
		clearKeyword.setEnabled(false);
		// The watcher below keeps this button enabled only while the field holds text; clearing
		// the field fires onTextChanged, which returns to the hot-city panel.
		clearKeyword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = search_et.getText().toString();
				if(keyword != null && !"".equals(keyword)) {
					search_et.setText("");
				}
				
				
			}
		});

		// The hot-city tables are static, so they are loaded only while either one is still empty
		// and reused when the screen opens again.
		if (hotCities.size() <= 0 || hotCityMap.size() <= 0) {
			// 获取热门城市列表
			Utils.loadHotCities(R.raw.hot_cities);
		}

		// Reloads the province tables from the raw cities resource whenever either holds fewer
		// than 30 entries.
		if (provinces.size() < 30 || provincesPy.size() < 30) {
			Utils.loadCities(R.raw.cities, provinces, provincesPy, citiesPy);
		}

		// Each element of provinces is read as a map keyed by one province name, and only its
		// first key is used. The cities are copied into new lists, so later changes to this map
		// leave the shared tables untouched. provinceNames keeps the table order, which the
		// province grid shows.
		for (Map<CharSequence, List<CharSequence>> pro : provinces) {
			CharSequence provinceName = pro.keySet().iterator().next();
			provinceNames.add(provinceName);
			List<CharSequence> cityLst = new ArrayList<CharSequence>();
			for (CharSequence city : pro.get(provinceName)) {
				cityLst.add(city);
			}
			cities.put(provinceName, cityLst);
		}

		hotCityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentViewIndex = HotCitiesGridViewIndex;

				// Redraws only when the hot grid is hidden, so repeated taps on this tab do
				// nothing.
				if (!hotCitiesGv.isShown()) {
					adjustView(currentViewIndex);
				}
			}
		});

		selectByProvinceTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only from the hot-city panel; from the cities, search or no-result panels a
				// tap on this tab changes nothing.
				if (hotCitiesGv.isShown()) {
					currentViewIndex = ProvincesGridViewIndex;
					adjustView(currentViewIndex);
				}
			}
		});

		// The adapter reads the shared hotCities list directly, so the grid order is the table
		// order.
		hotCityAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.province_item, hotCities);
		hotCitiesGv.setAdapter(hotCityAdapter);
		hotCitiesGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 of the hot grid starts auto-location; any other position is a city
				// whose province is looked up in hotCityMap.
				if (pos == 0) {
					// 自动导航
					startAutoNavigation();
				} else {
					selectedCity = hotCities.get(pos);
					selectedProvince = hotCityMap.get(selectedCity);
					addLocation();
				}
			}
		});

		provincesAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.province_item, provinceNames);
		provinces_gv.setAdapter(provincesAdapter);
		provinces_gv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 of the province grid also starts auto-location instead of opening a
				// city list.
				if (pos != 0) {
					currentViewIndex = CitiesGridViewIndex;
					selectedProvince = provincesAdapter
							.getItem(pos);
					List<CharSequence> cityNames = new ArrayList<CharSequence>();
					// Copies the province's cities so the new adapter gets its own list.
					List<CharSequence> cityLst = cities.get(selectedProvince);
					for (CharSequence city : cityLst) {
						cityNames.add(city);
					}

					// One named province gets two columns; every other province gets three.
					if (selectedProvince.equals("内蒙古")) {
						cities_gv.setNumColumns(2);
					} else {
						cities_gv.setNumColumns(3);
					}
					citiesAdapter = new ArrayAdapter<CharSequence>(
							CitySearchActivity.this, R.layout.city_item,
							cityNames);
					// Shows the cities panel before the new adapter is attached, then sets the
					// heading, formatted from R.string.guide with the province name.
					adjustView(currentViewIndex);
					cities_gv.setAdapter(citiesAdapter);
					navi_tv.setVisibility(View.VISIBLE);
					navi_tv.setText(String.format(getString(R.string.guide),
							selectedProvince));
				} else {
					// 自动选择城市
					startAutoNavigation();
				}
			}
		});

		cities_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// selectedProvince is still the one set by the province click that opened this
				// grid.
				selectedCity = citiesAdapter.getItem(pos);
				addLocation();

			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Results are rebuilt from scratch on every text change.
				if (matchedLocations != null) {
					matchedLocations.clear();
				}
				// The key is lowercased but compared with startsWith, so it is a prefix match, and
				// a stored name or Py value only matches if its own characters equal the
				// lowercased input. For example, typing "Ab" searches for "ab".
				String key = s.toString().toLowerCase();
				
				if(s != null && !"".equals(s.toString())) {
					clearKeyword.setEnabled(true);
				} else {
					clearKeyword.setEnabled(false);
				}

				if (!"".equals(key)) {
					navi_tv.setVisibility(View.VISIBLE);
					navi_tv.setText(R.string.search_result);
					for (CharSequence provinceName : provinceNames) {
						LOG.print(provinceName);
						List<CharSequence> cityLst = cities.get(provinceName);
						// The provincesPy entry is looked up by the province name itself.
						CharSequence provincePy = provincesPy.get(provinceName);
						// When the province name or its Py value starts with the key, every city
						// of that province is added without testing the cities; otherwise each
						// city is tested by its name or its citiesPy value. So a key matching one
						// province yields all its cities, and a key matching only two cities
						// elsewhere yields just those two.
						if (provinceName.toString().startsWith(key)|| provincePy.toString().startsWith(key)) {
							for (CharSequence cityName : cityLst) {
								Location matchedItem = new Location();
								matchedItem.province = provinceName.toString();
								matchedItem.city = cityName.toString();
								matchedLocations.add(matchedItem);
							}
						} else {
							for (CharSequence cityName : cityLst) {
								CharSequence cityPy = citiesPy.get(cityName);
								if (cityName.toString().startsWith(key)
										|| cityPy.toString().startsWith(key)) {
									Location matchedItem = new Location();
									matchedItem.province = provinceName
											.toString();
									matchedItem.city = cityName.toString();
									matchedLocations.add(matchedItem);
								}
							} 

						}
					}
					if (matchedLocations != null) {
						// Any match shows the result list; an empty list shows the no-result
						// panel.
						if (matchedLocations.size() != 0) {
							currentViewIndex = SearchResultListViewIndex;
							adjustView(currentViewIndex);
							// The adapter wraps matchedLocations itself, so the clear at the top
							// of the next change alters its data, and afterTextChanged notifies
							// it.
							searchAdapter = new SearchResultAdapter(
									CitySearchActivity.this, matchedLocations);
							searchResults.setAdapter(searchAdapter);
							searchResults
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int pos, long id) {
											// The clicked row's province and city become the
											// selection and go through the same addLocation path
											// as the grids.
											Location selectedLocation = (Location) (searchAdapter
													.getItem(pos));
											selectedProvince = selectedLocation.province;
											selectedCity = selectedLocation.city;
											addLocation();

										}
									});
						} else {
							currentViewIndex = NoResultTextViewIndex;
							adjustView(currentViewIndex);
						}

					} else {
						currentViewIndex = HotCitiesGridViewIndex;
						adjustView(currentViewIndex);
					}
				} else {
					currentViewIndex = HotCitiesGridViewIndex;
					adjustView(currentViewIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// matchedLocations was changed in place during onTextChanged, so the list must be
				// told to redraw.
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Case 0 highlights the hot-city tab and case 1 the province tab; any other value leaves both
	 * backgrounds as they are.
	 */
	private void setCurrentTab(int which) {
		switch (which) {
		case 0:
			hotCityTv.setBackgroundResource(R.drawable.tab_left_focus);
			selectByProvinceTv.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		case 1:
			hotCityTv.setBackgroundResource(R.drawable.tab_left_normal);
			selectByProvinceTv.setBackgroundResource(R.drawable.tab_right_focus);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a network connection. It loads the stored list and compares province and city with
	 * each entry; a pair already stored only shows a toast and keeps the screen open, while a new
	 * pair is appended, saved and closes the screen.
	 */
	private void addLocation() {
		boolean found = false;
		if (Utils.isNetworkAvailable(this)) {
			LocationStorage ls = LocationStorage.getInstance();
			List<Location> locations = ls.loadLocations();
			for (Location location : locations) {
				if (selectedProvince.equals(location.province)
						&& selectedCity.equals(location.city)) {
					found = true;
					Toast.makeText(this, R.string.had_been_add,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (!found) {
				Location location = new Location();
				// The selections are declared as CharSequence, so these casts need String
				// instances or a ClassCastException is thrown.
				location.province = (String) selectedProvince;
				location.city = (String) selectedCity;
				locations.add(location);
				ls.saveLocations(locations);
				CitySearchActivity.this.finish();
			}
		} else {
			Toast.makeText(this, R.string.no_network_msg, Toast.LENGTH_SHORT)
					.show();
		}
		// The keyboard is hidden on every path, including a duplicate pick and no network.
		EditText edit = (EditText) findViewById(R.id.et_search);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);// 强制隐藏键盘
	}

	/**
	 * Shows a cancelable spinner, stops any earlier attempt, starts a new map manager that listens
	 * for positions, and schedules the timeout. Without a network connection it only shows a
	 * toast.
	 */
	private void startAutoNavigation() {
		if (Utils.isNetworkAvailable(this)) {
			pDialog = new ProgressDialog(CitySearchActivity.this);
			pDialog.setCancelable(true);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(getResources().getString(R.string.lbs_ing_msg));
			pDialog.show();
			// Raised before the timer is scheduled, so the timeout task can see that the attempt
			// is still waiting.
			IS_AUTO_NAVI_TIMEOUT = true;

			// An attempt still running (its spinner cancelled) gives way to this one.
			if (mapManager != null) {
				mapManager.stop();
			}
			if (timer != null) {
				timer.cancel();
			}
			mapManager = new BMapManager(CitySearchActivity.this);
			mapManager.init("YOUR_BAIDU_MAP_KEY", null);
			mapManager.start();
			MKLocationManager locationManager = mapManager
					.getLocationManager();
			locationManager.requestLocationUpdates(mLocationListener);

			// 设置超时timeout
			timer = new Timer();
			// Fires once after 40 * 1000 = 40000 ms on the Timer's own thread, so it only posts to
			// the handler and does not touch views.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					LOG.print("CitySearchActivity自动定位超时>>>" + IS_AUTO_NAVI_TIMEOUT);
					if (mapManager != null && IS_AUTO_NAVI_TIMEOUT) {
						handler.sendEmptyMessage(ACTION_AUTO_NAVI_TIMEOUT);

					}

				}
			}, 40 * 1000);
		} else {
			Toast.makeText(this, R.string.no_network_msg, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(android.location.Location mLocation) {
			// Latitude and longitude are scaled to whole millionths of a degree for GeoPoint; for
			// example 31.5 becomes 31500000. A new MKSearch bound to the current manager and
			// mSearchListener performs the reverse geocode.
			if (mLocation != null) {
				LOG.print("getLatitude="
						+ (int) (mLocation.getLatitude() * 1E6)
						+ ",getLongitude="
						+ (int) (mLocation.getLongitude() * 1E6));
				GeoPoint gepPoint = new GeoPoint(
						(int) (mLocation.getLatitude() * 1E6),
						(int) (mLocation.getLongitude() * 1E6));
				MKSearch mkSearch = new MKSearch();
				mkSearch.init(mapManager, mSearchListener);
				mkSearch.reverseGeocode(gepPoint);
			} else {
				// A null position ends the attempt: the dialog closes, the flag and timer are
				// cleared, and a failure toast is shown.
				dismissDialog();
				Toast.makeText(CitySearchActivity.this,
						R.string.lbs_failed_msg, Toast.LENGTH_SHORT).show();
				IS_AUTO_NAVI_TIMEOUT = false;
				if (timer != null) {
					timer.cancel();
				}
				LOG.print("location is null");
			}
		}
	};

	private MKSearchListener mSearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		// Clears the flag and cancels the timer first, so the timeout cannot report after an
		// address has arrived, whatever the outcome.
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			LOG.print(">>>>>>>>>>>>>>>>onGetAddrResult<<<<<<<<<<<<<<<<");
			IS_AUTO_NAVI_TIMEOUT = false;
			if (timer != null) {
				timer.cancel();
			}
			// Only error code 0 is treated as success; any other code shows an error toast and
			// stops the manager.
			if (error == 0) {
				String province = res.addressComponents.province;
				String city = res.addressComponents.city;
				String district = res.addressComponents.district;
				boolean isFound = false;
				LOG.print("province=" + province + " city=" + city
						+ " district=" + district);
				List<Location> toFetch = new ArrayList<Location>();
				// Provinces are scanned in table order. A province matches when the geocoded
				// province string contains its name, and inside it each city is tested against the
				// district before the city field; the first hit ends both loops. For example, if
				// the district contains one table city and the city field contains a later one,
				// the earlier city is the one chosen.
				for (int i = 0; i < provinces.size(); i++) {
					// 寻找到省份
					Map<CharSequence, List<CharSequence>> pro = provinces
							.get(i);
					CharSequence provinceName = pro.keySet().iterator().next();
					if (province != null && province.contains(provinceName)) {
						List<CharSequence> cities = pro.get(provinceName);
						for (int j = 0; j < cities.size(); j++) {
							CharSequence cityName = cities.get(j);
							LocationStorage ls = LocationStorage.getInstance();
							// The stored list is reloaded for each city examined, so it reflects
							// any earlier save.
							List<Location> locations = ls.loadLocations();
							if (district != null
									&& district.contains(cityName)) {
								LOG.print("province=" + provinceName
										+ " district=" + cityName);
								mapManager.stop();
								Location loc = new Location();
								loc.province = provinceName.toString();
								loc.city = cityName.toString();
								// Compares with List.contains, which goes through Location's
								// equals.
								if (!locations.contains(loc)) {
									locations.add(loc);
									ls.saveLocations(locations);
									Toast.makeText(
											CitySearchActivity.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_success_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
									// The dialog is dismissed before finish so it does not outlive
									// the screen.
									dismissDialog();
									CitySearchActivity.this.finish();

								} else {
									LOG.print(String.format(getResources().getString(
											R.string.lbs_location_exist_msg), provinceName, cityName));
									Toast.makeText(
											CitySearchActivity.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
								}
								LOG.print("toFetch size=" + toFetch.size());
								isFound = true;
								break;
							}

							if (city != null && city.contains(cityName)) {
								LOG.print("province=" + provinceName + " city="
										+ cityName);
								mapManager.stop();
								Location loc = new Location();
								loc.province = provinceName.toString();
								loc.city = cityName.toString();
								if (!locations.contains(loc)) {
									locations.add(loc);
									ls.saveLocations(locations);
									Toast.makeText(
											CitySearchActivity.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_success_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
									dismissDialog();
									CitySearchActivity.this.finish();
								} else {
									LOG.print(String.format(getResources().getString(
											R.string.lbs_location_exist_msg), provinceName, cityName));
									Toast.makeText(
											CitySearchActivity.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
								}
								LOG.print("toFetch size=" + toFetch.size());
								isFound = true;
								break;
							}

						}

					}
					// Stops the province scan as soon as a city was matched.
					if (isFound) {
						break;
					}

				}
				// No province and city pair in the table matched the address, so a failure toast
				// is shown and the manager is stopped.
				if (!isFound) {
					Toast.makeText(CitySearchActivity.this,
							R.string.lbs_failed_msg, Toast.LENGTH_SHORT).show();
					mapManager.stop();
				}
			} else {
				Toast.makeText(CitySearchActivity.this, R.string.lbs_error_msg,
						Toast.LENGTH_SHORT).show();
				mapManager.stop();
			}
			// The dialog closes on every path through the result.
			dismissDialog();

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}
	};

	/**
	 * Back from the city list returns to the province grid, and back from the search or no-result
	 * panel returns to the hot cities. From the hot-city or province panel the default back
	 * handling runs and closes the screen. The search text is left as it is.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LOG.print(">>>>>>>>>>>>> KEY BACK <<<<<<<<<<<<");
			switch (currentViewIndex) {
			case HotCitiesGridViewIndex:
				return super.onKeyDown(keyCode, event);
			case ProvincesGridViewIndex:
				return super.onKeyDown(keyCode, event);
			case CitiesGridViewIndex:
				currentViewIndex = ProvincesGridViewIndex;
				adjustView(currentViewIndex);
				return true;
			case SearchResultListViewIndex:
				currentViewIndex = HotCitiesGridViewIndex;
				adjustView(currentViewIndex);
				return true;
			case NoResultTextViewIndex:
				currentViewIndex = HotCitiesGridViewIndex;
				adjustView(currentViewIndex);
				return true;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the visibility of all eight views for the given panel. Only the first three panels
	 * update the tab highlight, while the search and no-result panels hide both tabs. An unknown
	 * value changes nothing.
	 */
	private void adjustView(int shownView) {
		switch (shownView) {
		case HotCitiesGridViewIndex:
			setCurrentTab(0);
			hotCitiesGv.setVisibility(View.VISIBLE);
			hotCityTv.setVisibility(View.VISIBLE);
			selectByProvinceTv.setVisibility(View.VISIBLE);
			provinces_gv.setVisibility(View.GONE);
			navi_tv.setVisibility(View.GONE);
			cities_gv.setVisibility(View.GONE);
			searchResults.setVisibility(View.GONE);
			noResult.setVisibility(View.GONE);

			break;

		case ProvincesGridViewIndex:
			setCurrentTab(1);
			hotCitiesGv.setVisibility(View.GONE);
			hotCityTv.setVisibility(View.VISIBLE);
			selectByProvinceTv.setVisibility(View.VISIBLE);
			provinces_gv.setVisibility(View.VISIBLE);
			navi_tv.setVisibility(View.GONE);
			cities_gv.setVisibility(View.GONE);
			searchResults.setVisibility(View.GONE);
			noResult.setVisibility(View.GONE);
			break;

		case CitiesGridViewIndex:
			setCurrentTab(1);
			hotCitiesGv.setVisibility(View.GONE);
			hotCityTv.setVisibility(View.VISIBLE);
			selectByProvinceTv.setVisibility(View.VISIBLE);
			provinces_gv.setVisibility(View.GONE);
			navi_tv.setVisibility(View.VISIBLE);
			cities_gv.setVisibility(View.VISIBLE);
			searchResults.setVisibility(View.GONE);
			noResult.setVisibility(View.GONE);
			break;

		case SearchResultListViewIndex:
			hotCitiesGv.setVisibility(View.GONE);
			hotCityTv.setVisibility(View.GONE);
			selectByProvinceTv.setVisibility(View.GONE);
			provinces_gv.setVisibility(View.GONE);
			navi_tv.setVisibility(View.VISIBLE);
			cities_gv.setVisibility(View.GONE);
			searchResults.setVisibility(View.VISIBLE);
			noResult.setVisibility(View.GONE);
			break;

		case NoResultTextViewIndex:
			hotCitiesGv.setVisibility(View.GONE);
			hotCityTv.setVisibility(View.GONE);
			selectByProvinceTv.setVisibility(View.GONE);
			provinces_gv.setVisibility(View.GONE);
			navi_tv.setVisibility(View.GONE);
			cities_gv.setVisibility(View.GONE);
			searchResults.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Safe to call before any attempt has run, because pDialog is only created in
	 * startAutoNavigation.
	 */
	private void dismissDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * For the search field it clears focus, and on ACTION_UP it toggles the keyboard and focuses
	 * the field again unless the window's soft input mode is SOFT_INPUT_STATE_VISIBLE. Returning
	 * true consumes the touch, so the field's own touch handling does not run. Other views get
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		if (v.getId() == R.id.et_search) {
			search_et.clearFocus();
			WindowManager.LayoutParams wlp = getWindow().getAttributes();

			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (wlp.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					search_et.requestFocusFromTouch();
				}
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LOG.print("CitySearchActivity>>>>>>onPause<<<<<<");
		super.onPause();
	}

	/**
	 * Stops the manager and cancels the timer so no timeout is posted to a destroyed screen, and
	 * closes the dialog before super so it is not left attached to a finished window.
	 */
	@Override
	protected void onDestroy() {
		LOG.print("CitySearchActivity>>>>>>onDestroy<<<<<<");
		if (mapManager != null) {
			mapManager.stop();
		}
		if (timer != null) {
			timer.cancel();
		}

		dismissDialog();
		super.onDestroy();

	}

}
