/*
 * Lets the user add a city to the saved location list in one of four ways: a hot-city grid, a
 * province grid that opens a city grid, a prefix keyword search, or automatic positioning.
 * adjustView shows one of five mutually exclusive panels, chosen by currentViewIndex. onKeyDown
 * moves that index back, so Back leaves a sub-panel before it leaves the activity. Province, city,
 * pinyin and hot-city tables come from shared Constants; they are loaded from raw resources when
 * empty and copied into local collections in onCreate. Manual picks go through addLocation, which
 * saves the city and finishes. Auto positioning starts a map manager and reverse-geocodes the
 * first fix against the same tables, while a 40-second timer posts a timeout message to the UI
 * handler.
 */
package com.obtatec.aora.weather;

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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * 搜索页面
 */
public class CitySearchPopWindow extends Activity implements View.OnTouchListener {
	/**
	 * Maps each province name to its own copy of that province's city names, filled in onCreate
	 * from Constants.provinces; its keys are exactly the entries of provinceNames.
	 */
	private Map<CharSequence, List<CharSequence>> cities = new HashMap<CharSequence, List<CharSequence>>();
	/**
	 * Province names in the order of Constants.provinces; backs the province grid, whose position
	 * 0 the click handler treats as the auto-positioning item.
	 */
	private List<CharSequence> provinceNames = new ArrayList<CharSequence>();
	/**
	 * Matches for the current keyword; cleared and refilled on every text change and handed to a
	 * fresh SearchResultAdapter.
	 */
	private List<Location> matchedLocations = new ArrayList<Location>();

	private ArrayAdapter<CharSequence> provincesAdapter;
	private GridView provinces_gv;
	private ArrayAdapter<CharSequence> citiesAdapter;
	private GridView cities_gv;
	private ArrayAdapter<CharSequence> hotCityAdapter;
	private ListView searchResults;
	private SearchResultAdapter searchAdapter;
	private EditText search_et;
	private TextView navi_tv;// 搜索页面及下拉列表的省显示
	private TextView hotCityTv;// 热门城市的标签
	private TextView selectByProvinceTv;// 按省份选择的标签

	private ImageButton clearKeyword;// 清除搜索关键字的按钮
	private TextView noResult;
	private GridView hotCitiesGv;// 热门城市的grid
	private CharSequence selectedProvince;
	private CharSequence selectedCity;
	private BMapManager mapManager;
	/**
	 * Drives the auto-positioning timeout; replaced on each new attempt and cancelled when an
	 * address arrives, positioning fails, or the activity is destroyed.
	 */
	private Timer timer;
	/**
	 * True from the start of an auto-positioning attempt until a fix or failure arrives; the timer
	 * task reports a timeout only while it is still true. It is static, so every instance of this
	 * activity shares it.
	 */
	private static boolean IS_AUTO_NAVI_TIMEOUT = false;
	private static final int ACTION_AUTO_NAVI_TIMEOUT = 0;
	private ProgressDialog pDialog;
	private static boolean flag = true;
	/**
	 * Tells onKeyDown where Back should lead; it is assigned before each adjustView call so that
	 * it always names the panel on screen.
	 */
	private int currentViewIndex = HotCitiesGridViewIndex;
	/**
	 * Panel identifiers passed to adjustView and compared in onKeyDown.
	 */
	private static final int HotCitiesGridViewIndex = 0;
	private static final int ProvincesGridViewIndex = 1;
	private static final int CitiesGridViewIndex = 2;
	private static final int SearchResultListViewIndex = 3;
	private static final int NoResultTextViewIndex = 4;
	/**
	 * Created on the main thread, so the timer task's message is handled there, where the dialog
	 * and Toasts can be used, rather than on the Timer's worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On timeout the spinner closes, the map manager and timer stop, and the user sees a
			// message that differs when NetConfig reports the "WAP" network mode.
			case ACTION_AUTO_NAVI_TIMEOUT:
				dismissDialog();
				if (mapManager != null) {
					mapManager.stop();
				}
				if (timer != null) {
					timer.cancel();
				}
				if (NetConfig.getNetMode(CitySearchPopWindow.this).equals(
						"WAP")) {
					Toast.makeText(CitySearchPopWindow.this,
							R.string.wap_auto_navigation_timeout_msg,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CitySearchPopWindow.this,
							R.string.auto_navigation_timeout_msg,
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_search_popwindow);

		LinearLayout searchPopWindow = (LinearLayout) findViewById(R.id.search_popwindow);
		// An alpha of 80 out of 255 leaves the popup background about 31 percent opaque.
		searchPopWindow.getBackground().setAlpha(80);

		search_et = (EditText) findViewById(R.id.et_search);
		search_et.setFocusableInTouchMode(true);
		// The onTouch handler below takes over touches on the search box to control the soft
		// keyboard.
		search_et.setOnTouchListener(this);
		provinces_gv = (GridView) findViewById(R.id.gv_provinces);
		cities_gv = (GridView) findViewById(R.id.gv_cities);
		hotCitiesGv = (GridView) findViewById(R.id.gv_hot_cities);
		searchResults = (ListView) findViewById(R.id.lv_results);
		navi_tv = (TextView) findViewById(R.id.tv_navi);
		noResult = (TextView) findViewById(R.id.no_result);
		hotCityTv = (TextView) findViewById(R.id.hot_city);
		selectByProvinceTv = (TextView) findViewById(R.id.select_by_province);
		// Highlights the hot-city tab to match the initial currentViewIndex.
		setCurrentTab(0);

		// 清除搜索关键字的按钮
		clearKeyword = (ImageButton) findViewById(R.id.clear);
		// Stays disabled until the text watcher sees a non-empty keyword.
		clearKeyword.setEnabled(false);
		clearKeyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyword = search_et.getText().toString();
				if (null != keyword && !"".equals(keyword)) {
					search_et.setText("");
				}
			}
		});

		// 加载热门城市数据并改造数据为GridView用的数据
		if (Constants.hotCities.size() <= 0 || Constants.hotCityMap.size() <= 0) {
			// The hot-city tables live in Constants and are shared, so they are loaded only while
			// either one is empty and are reused when the popup opens again.
			Utils.loadHotCities(R.raw.hot_cities);
		}

		// 加载省市数据并改造数据为GridView用的数据
		if (Constants.provinces.size() < 30
				|| Constants.provincesPy.size() < 30) {
			// Fewer than 30 entries in either province table counts as not loaded, and the whole
			// raw city resource is read into the shared tables again.
			Utils.loadCities(R.raw.cities, Constants.provinces,
					Constants.provincesPy, Constants.citiesPy);
		}

		MainActivity.LOG.print("Constants>>>>>provincesPy size="
				+ Constants.provincesPy.size());

		// Each element of Constants.provinces is a map whose first key is read as the province
		// name. The city list is copied, so later changes to the local lists do not reach the
		// shared table.
		for (Map<CharSequence, List<CharSequence>> pair : Constants.provinces) {
			CharSequence provinceName = pair.keySet().iterator().next();
			provinceNames.add(provinceName);
			List<CharSequence> cityLst = new ArrayList<CharSequence>();
			for (CharSequence city : pair.get(provinceName)) {
				cityLst.add(city);
			}
			cities.put(provinceName, cityLst);
		}

		// 根据热门城市和按省份选择的点击事件
		hotCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the hot-city grid and redraws only when that grid is not already
				// showing.
				currentViewIndex = HotCitiesGridViewIndex;
				if (!hotCitiesGv.isShown()) {
					adjustView(currentViewIndex);
				}
			}
		});

		selectByProvinceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to provinces only from the hot-city grid; while the city grid is open,
				// hotCitiesGv is hidden and this tap does nothing.
				if (hotCitiesGv.isShown()) {
					currentViewIndex = ProvincesGridViewIndex;
					adjustView(currentViewIndex);
				}
			}
		});

		// 设置给GridView用的adapter
		hotCityAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.province_item, Constants.hotCities);
		hotCitiesGv.setAdapter(hotCityAdapter);
		hotCitiesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (pos == 0) {// 如果选择了自动定位，则直接调用自动定位方法
					startAutoNavigation();
				} else {
					// A hot city is mapped back to its province through Constants.hotCityMap, so
					// addLocation gets both parts of the location.
					selectedCity = Constants.hotCities.get(pos);
					selectedProvince = Constants.hotCityMap.get(selectedCity);
					addLocation();
				}
			}
		});

		provincesAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.province_item, provinceNames);
		provinces_gv.setAdapter(provincesAdapter);
		provinces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// As in the hot-city grid, position 0 starts auto positioning instead of opening a
				// province.
				if (pos == 0) {
					startAutoNavigation();
				} else {
					currentViewIndex = CitiesGridViewIndex;
					flag = false;
					CharSequence key = provincesAdapter.getItem(pos);
					selectedProvince = key;
					List<CharSequence> cityNames = new ArrayList<CharSequence>();
					// The key comes from provincesAdapter, which wraps provinceNames, so it is
					// always a key of cities.
					List<CharSequence> cityLst = cities.get(key);
					for (CharSequence city : cityLst) {
						cityNames.add(city);
					}

					// Uses two columns for this one province and three for every other.
					if (selectedProvince.equals("内蒙古")) {
						cities_gv.setNumColumns(2);
					} else {
						cities_gv.setNumColumns(3);
					}

					citiesAdapter = new ArrayAdapter<CharSequence>(
							CitySearchPopWindow.this, R.layout.city_item,
							cityNames);
					adjustView(currentViewIndex);
					// citiesAdapter is assigned here, before the city grid can be shown, so the
					// city click handler always finds it set.
					cities_gv.setAdapter(citiesAdapter);
					navi_tv.setVisibility(View.VISIBLE);
					// The guide string is formatted with the province name and shown above the
					// city grid.
					navi_tv.setText(String.format(
							getString(R.string.guide), key));
				}
			}
		});

		cities_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Reads from the adapter built for the province last opened, so the position
				// matches the grid on screen.
				selectedCity = citiesAdapter.getItem(pos);
				addLocation();
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds the match list from scratch, so results never pile up
				// from earlier keywords.
				if (null != matchedLocations) {
					matchedLocations.clear();
				}
				// The keyword is lowercased before it is compared as a prefix with both Chinese
				// names and the pinyin tables.
				String key = s.toString().toLowerCase();
				if (null != s && !"".equals(s.toString())) {
					clearKeyword.setEnabled(true);
				} else {
					clearKeyword.setEnabled(false);
				}

				if (!"".equals(key)) {
					flag = false;
					navi_tv.setVisibility(View.VISIBLE);
					navi_tv.setText(R.string.search_result);
					for (CharSequence provinceName : provinceNames) {
						MainActivity.LOG.print(provinceName);
						List<CharSequence> cityLst = cities.get(provinceName);
						CharSequence provincePy = Constants.provincesPy
								.get(provinceName);
						// A province whose name or pinyin starts with the keyword contributes all
						// of its cities. Only when the province does not match is each city tested
						// on its own name or pinyin. For example, a one-letter key that begins a
						// province's pinyin lists every city in that province.
						if (provinceName.toString().startsWith(key)
								|| provincePy.toString().startsWith(key)) {// 省匹配
							for (CharSequence cityName : cityLst) {
								Location matchedItem = new Location();
								matchedItem.province = provinceName.toString();
								matchedItem.city = cityName.toString();
								matchedLocations.add(matchedItem);
							}
						} else {// 城市匹配
							for (CharSequence cityName : cityLst) {
								CharSequence cityPy = Constants.citiesPy
										.get(cityName);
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

					if (null != matchedLocations) {
						// At least one match shows the result list with a new adapter and click
						// listener; zero matches show the no-result panel.
						if (matchedLocations.size() != 0) {
							currentViewIndex = SearchResultListViewIndex;
							adjustView(currentViewIndex);
							searchAdapter = new SearchResultAdapter(
									CitySearchPopWindow.this, matchedLocations);
							searchResults.setAdapter(searchAdapter);
							searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {
									// The adapter holds Location objects, so a tapped row gives
									// both the province and the city for addLocation.
									Location selectedLocation = (Location) searchAdapter
											.getItem(pos);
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
					// Clearing the keyword returns to the hot-city grid.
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
				// Refreshes the result list after the change, once a search has created the
				// adapter.
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Index 0 highlights the left hot-city tab and 1 the right province tab; any other value
	 * changes nothing.
	 */
	private void setCurrentTab(int current) {
		switch (current) {
		case 0:
			hotCityTv.setBackgroundResource(R.drawable.tab_left_focus);
			selectByProvinceTv.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		case 1:
			hotCityTv.setBackgroundResource(R.drawable.tab_left_normal);
			selectByProvinceTv.setBackgroundResource(R.drawable.tab_right_focus);
			break;
		}
	}

	/**
	 * Needs selectedProvince and selectedCity to be set. With no network, only a Toast is shown. A
	 * city already in LocationStorage gets a Toast and the popup stays open. A new city is
	 * appended, saved, and the activity finishes. The casts to String throw ClassCastException if
	 * either value is some other CharSequence.
	 */
	private void addLocation() {
		boolean found = false;
		if (Utils.isNetworkAvailable(this)) {
			LocationStorage ls = LocationStorage.getInstance();
			List<Location> locations = ls.loadLocations();
			// A city counts as already added only when both its province and its city equal a
			// stored entry.
			for (Location location : locations) {
				if (selectedProvince.equals(location.province)
						&& selectedCity.equals(location.city)) {
					found = true;
					Toast.makeText(this, R.string.had_been_add,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (!found) {// 如果没找到，则add并直接关闭popwindow
				Location location = new Location();
				location.province = (String) selectedProvince;
				location.city = (String) selectedCity;
				locations.add(location);
				ls.saveLocations(locations);
				finish();
			}
		} else {// 网络不可用
			Toast.makeText(this, R.string.no_network_msg, Toast.LENGTH_SHORT)
					.show();
		}

		// 隐藏搜索框输入法
		EditText edit = (EditText) findViewById(R.id.et_search);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * With network, shows a cancelable spinner, stops any previous attempt, starts a new map
	 * manager and asks it for location updates. The timer then fires once after 40 * 1000 ms, that
	 * is 40 seconds. Without network, only a Toast is shown.
	 */
	private void startAutoNavigation() {
		if (Utils.isNetworkAvailable(this)) {
			pDialog = new ProgressDialog(this);
			pDialog.setCancelable(true);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(getResources().getString(R.string.lbs_ing_msg));
			pDialog.show();
			// Set before the timer is scheduled, so the task sees an attempt in progress until a
			// result clears the flag.
			IS_AUTO_NAVI_TIMEOUT = true;
			// An attempt still running (its spinner cancelled) gives way to this one.
			if (mapManager != null) {
				mapManager.stop();
			}
			if (timer != null) {
				timer.cancel();
			}
			mapManager = new BMapManager(this);
			mapManager.init("YOUR_BMAP_KEY", null);
			mapManager.start();
			MKLocationManager locationManager = mapManager
					.getLocationManager();
			// The first fix arrives in mLocationListener, which starts reverse geocoding.
			locationManager.requestLocationUpdates(mLocationListener);

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					MainActivity.LOG
							.print("CitySearchActivity自动定位超时>>>"
									+ IS_AUTO_NAVI_TIMEOUT);
					// The timer runs on a background thread, so it only posts a message. If a
					// result already cleared the flag, nothing is sent.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the city grid returns to provinces, and back from search results or the
		// no-result panel returns to hot cities. From hot cities or provinces, Back gets the
		// default handling. The search text is not cleared when going back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.LOG.print(">>>>>>>>>>>>> KEY BACK <<<<<<<<<<<<");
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
	 * Each case makes exactly one content panel visible. The tabs are hidden in the two search
	 * states, and the guide line shows only above the city grid and the search results.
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
			// setCurrentTab is not called here because both tabs are hidden in the search states.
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
	 * The fix is converted from degrees to integer microdegrees by multiplying by 1E6 and
	 * truncating, so 39.9 becomes 39900000, the GeoPoint units. A null fix ends the attempt: the
	 * spinner closes, a failure Toast appears, the flag is cleared and the timer is cancelled.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location mLocation) {
			if (null != mLocation) {
				MainActivity.LOG
						.print("getLatitude="
								+ ((int) (mLocation.getLatitude() * 1E6))
								+ ",getLongitude="
								+ ((int) (mLocation.getLongitude() * 1E6)));
				GeoPoint gepPoint = new GeoPoint(
						(int) (mLocation.getLatitude() * 1E6),
						(int) (mLocation.getLongitude() * 1E6));
				// A new MKSearch is bound to the current mapManager for each fix, so its address
				// result comes back through mSearchListener.
				MKSearch mkSearch = new MKSearch();
				mkSearch.init(mapManager, mSearchListener);
				mkSearch.reverseGeocode(gepPoint);
			} else {
				dismissDialog();
				Toast.makeText(CitySearchPopWindow.this,
						R.string.lbs_failed_msg, Toast.LENGTH_SHORT).show();
				IS_AUTO_NAVI_TIMEOUT = false;
				if (null != timer) {
					timer.cancel();
				}
				MainActivity.LOG.print("location is null");
			}
		}
	};

	/**
	 * onGetAddrResult is the only callback here that does anything; it handles the reverse-geocode
	 * result.
	 */
	private MKSearchListener mSearchListener = new MKSearchListener() {
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int iError) {
			MainActivity.LOG
					.print(">>>>>>>>>>>>>>>>onGetAddrResult<<<<<<<<<<<<<<<<iError="
							+ iError);
			// The flag is cleared and the timer cancelled first, so a late timeout cannot report
			// failure after a result has arrived.
			IS_AUTO_NAVI_TIMEOUT = false;
			if (null != timer) {
				timer.cancel();
			}

			boolean isFound = false;
			// An error code of 0 is taken as success, and only then are the address components
			// read.
			if (iError == 0) {
				String province = addrInfo.addressComponents.province;
				String city = addrInfo.addressComponents.city;
				String district = addrInfo.addressComponents.district;
				MainActivity.LOG.print("province=" + province + " city="
						+ city + " district=" + district);
				// A province matches when the geocoded province string contains the table name, so
				// a longer official name still matches. Within that province, each city is checked
				// first against the district and then against the city field. The first hit sets
				// isFound and breaks out of both loops.
				for (int i = 0; i < Constants.provinces.size(); i++) {
					Map<CharSequence, List<CharSequence>> provinceMap = Constants.provinces
							.get(i);
					CharSequence provinceName = provinceMap.keySet()
							.iterator().next();
					if (province != null
							&& province.contains(provinceName.toString())) {
						List<CharSequence> cities = provinceMap.get(provinceName);
						for (int j = 0; j < cities.size(); j++) {
							CharSequence cityName = cities.get(j);

							// Saved locations are reloaded for each city, so the duplicate check
							// always sees the current store.
							List<Location> locations = LocationStorage
									.getInstance().loadLocations();
							List<Location> toFetch = new ArrayList<Location>();
							if (district != null
									&& district.contains(cityName.toString())) {
								MainActivity.LOG.print("province=" + provinceName + " district=" + cityName);
								isFound = true;
								mapManager.stop();
								Location loc = new Location();
								loc.province = provinceName.toString();
								loc.city = cityName.toString();
								// The duplicate test depends on how Location defines equality. A
								// new city is saved to both storages, the widget is updated, and
								// the activity finishes. An existing city only produces a Toast,
								// and the popup stays open.
								if (!locations.contains(loc)) {
									locations.add(loc);
									LocationStorage.getInstance().saveLocations(
											locations);
									ProfileStorage.getInstance()
											.saveLocation(loc);
									Utils.updateWidget(
											CitySearchPopWindow.this);
									Toast.makeText(
											CitySearchPopWindow.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_success_msg),
													provinceName,
													cityName),
											Toast.LENGTH_SHORT).show();
									dismissDialog();
									finish();
								} else {
									MainActivity.LOG
											.print(String
													.format(getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
															provinceName,
															cityName));
									Toast.makeText(
											CitySearchPopWindow.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
								}

								MainActivity.LOG.print("toFetch size="
										+ toFetch.size());
								break;
							} else if (city != null
									&& city.contains(cityName.toString())) {
								MainActivity.LOG.print("province=" + provinceName + " city=" + cityName);
								isFound = true;
								mapManager.stop();
								Location loc = new Location();
								loc.province = provinceName.toString();
								loc.city = cityName.toString();
								if (!locations.contains(loc)) {
									locations.add(loc);
									LocationStorage.getInstance().saveLocations(
											locations);
									ProfileStorage.getInstance()
											.saveLocation(loc);
									Utils.updateWidget(
											CitySearchPopWindow.this);
									Toast.makeText(
											CitySearchPopWindow.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_success_msg),
													provinceName,
													cityName),
											Toast.LENGTH_SHORT).show();
									dismissDialog();
									finish();
								} else {
									MainActivity.LOG
											.print(String
													.format(getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
															provinceName,
															cityName));
									Toast.makeText(
											CitySearchPopWindow.this,
											String.format(
													getResources()
															.getString(
																	R.string.lbs_location_exist_msg),
													provinceName, cityName),
											Toast.LENGTH_SHORT).show();
								}

								MainActivity.LOG.print("toFetch size="
										+ toFetch.size());
								break;
							}
						}
					}

					if (isFound) {
						break;
					}
				}
				// A successful geocode that matches no table entry shows the failure message and
				// stops the map manager.
				if (!isFound) {
					Toast.makeText(CitySearchPopWindow.this, R.string.lbs_failed_msg,
							Toast.LENGTH_SHORT).show();
					mapManager.stop();
				}
			} else {
				Toast.makeText(CitySearchPopWindow.this, R.string.lbs_error_msg,
						Toast.LENGTH_SHORT).show();
				mapManager.stop();
			}
			// The spinner is closed on every path through this callback.
			dismissDialog();
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
	};

	/**
	 * Can be called when no dialog was ever created or when it has already closed.
	 */
	private void dismissDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the search box by returning true. On finger lift, it forces the
		// soft keyboard open and takes focus unless the window's soft input mode already asks for
		// a visible keyboard. Touches on other views return false and keep their default handling.
		if(v.getId() == R.id.et_search) {
			search_et.clearFocus();
			WindowManager.LayoutParams windowParams = getWindow().getAttributes();

			if(event.getAction() == MotionEvent.ACTION_UP) {
				if (windowParams.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					search_et.requestFocusFromTouch();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		MainActivity.LOG.print("CitySearchActivity>>>>>>onPause<<<<<<");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MainActivity.LOG.print("CitySearchActivity>>>>>>onDestroy<<<<<<");
		// Stops the map manager, cancels the timer and closes the spinner, so no location callback
		// or timeout message runs after the activity is gone.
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
