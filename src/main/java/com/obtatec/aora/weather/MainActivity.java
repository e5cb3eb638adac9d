/*
 * Shows the weather screen for the saved locations: a swipeable pager with current conditions per
 * location, a forecast strip for the selected one, radio dots marking the page, and a popup menu.
 * The location list comes from LocationStorage and the selected location from ProfileStorage. All
 * weather is read from CacheStorage, which LoadDataTask fills from the network in the background
 * before calling refreshUI. onResume reloads the locations and either starts a fetch, when the
 * selected location has no cached weather, or redraws from the cache. Swiping the pager changes
 * the selected location, saves it, and swaps the forecast and background.
 */
package com.obtatec.aora.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.base.log.JLog;
import com.base.util.DebugUtil;
import com.base.version.VersionManager;
import com.obtatec.aora.weather.horList.MyProgressBar;
import com.obtatec.aora.weather.horList.ViewPage;
import com.obtatec.aora.weather.horList.ViewPage2;
import com.obtatec.aora.weather.horList.WeatherAreaPagerAdapter;
import com.obtatec.aora.weather.horList.WeatherFurtureAdapter;
import com.isw.android.corp.util.WinksApplication;
import com.solretix.android.alert.ads.AlertOnDestoryLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpStatus;

public class MainActivity extends Activity {
	protected static final String TAG = "WeatherActivity";
	private ImageView new_ad;
	private View menu;
	private TextView index_s;
	private TextView cityName;
	private TextView setting;
	private MyProgressBar refreshButton;
	private ImageView change;
	private RadioGroup hor_scrollbar;
	/**
	 * Set when the popup is opened and cleared by closeMenu and by the popup's dismiss listener.
	 */
	private boolean isShowMenu = false;
	private int menuWidth;
	/**
	 * Vertical offset for showing the popup below the menu button, read from a dimension resource.
	 */
	private int menuDy;
	private PopupWindow pop;
	private ViewPage2 weatherArea;
	private WeatherAreaPagerAdapter weatherAreaAdapter;
	private ViewPage weatherFuture;
	private WeatherFurtureAdapter weatherFutureAdapter;
	private AlertDialog.Builder builder;
	private RadioGroup.LayoutParams layoutParams;
	/**
	 * Holds one current-conditions Weather per location that has cached data, in the same order as
	 * the pager pages and the radio dots.
	 */
	private Vector<Weather> areaData;
	/**
	 * Shared with weatherFutureAdapter, so it is changed in place and then notified, never
	 * replaced.
	 */
	private Vector<Weather> futureData;
	private SharedPreferences prefs;
	private VersionManager versionManager;
	private Location mainLocation;
	/**
	 * This screen's copy of the saved list; refreshUI drops entries that have no cached weather.
	 */
	private List<Location> locations;
	/**
	 * Position of mainLocation, taken from locations in onResume (-1 when absent) and recomputed
	 * among the kept pages by refreshUI.
	 */
	private int mainIndex = 0;
	private ImageSwitcher bgSwitcher;
	public static final JLog LOG = new JLog("Acme_Weather", false);
	
	/**
	 * One listener for every button, dispatching on the view id; the index and setting entries sit
	 * inside the popup, so they close it after starting their screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_s:
				Intent it=new Intent(MainActivity.this,IndexActivity.class);
				startActivity(it);
				closeMenu();
				break;
			case R.id.setting:
				Intent itv=new Intent(MainActivity.this,ConfigureActivity.class);
				startActivity(itv);
				closeMenu();
				break;
			case R.id.change_city:
				Intent intent=new Intent(MainActivity.this,ListLocationActivity.class);
				startActivity(intent);
				break;
			case R.id.refresh_ref:
				// Refresh is refused with a toast when there is no selected city.
				if(!updateMainLocation())
					showToast(R.string.widget_refuse_to_update);
				break;
			case R.id.menu:
				// Checking the popup state as well as the flag means a tap while the popup is
				// shown always closes it.
				if (isShowMenu || pop.isShowing()) {
					closeMenu();
				} else {
					pop.showAsDropDown(menu, 0, menuDy);
					isShowMenu = true;
				}
				break;

			// Opens a fixed web page in whatever app handles VIEW intents.
			case R.id.new_ad:
				Intent news_intent = new Intent();
				news_intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://3g.portal.example");
				news_intent.setData(content_url);
				startActivity(news_intent);
				break;
			default:
				break;
			}

		}
	};
    
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the popup's content closes it, and returning true marks the touch as
			// handled.
			if (pop.isShowing()) {
				closeMenu();
			}
			return true;
		}
	};

	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		return i;
	}
	
	/**
	 * Runs when the pager settles on a page; pages come from areaData, which refreshUI keeps
	 * aligned with locations, so an index within locations selects that location.
	 */
	private ViewPage2.OnIndexChangeListener onIndexChangeListener = new ViewPage2.OnIndexChangeListener() {
		@Override
		public void onIndexChange(int index) {
			Log.i("weather_dev", "onIndexChange mainIndex=" + mainIndex + ", current index=" + index);
			if(locations.size() > index){
				mainIndex = index;
				mainLocation = locations.get(index);
				// The new selection is saved first, so the widget update below runs with it
				// already stored.
				ProfileStorage.getInstance().saveLocation(mainLocation);
				setCityName();
				
				futureData.clear();
				Map<Location, List<Weather>> weathers= CacheStorage.getInstance().loadWeathers();
				final List<Weather> list =weathers.get(mainLocation);
				futureData.addAll(list);
				// The background change and forecast redraw are posted 400 ms later on the
				// switcher's queue; the runnable reads the same list captured above.
				bgSwitcher.postDelayed(new Runnable(){
					@Override
					public void run(){
						bgSwitcher.setImageResource(IconHelper.getWeatherBGDrawable(getBaseContext(), list.get(0).status1));
						Log.i("weather_bg_dev",list.get(0).status1);
						weatherFutureAdapter.notifyDataSetChanged();
					}
				}, 400);
				Utils.updateWidget(getBaseContext());
			}
			// Moves the dot for any index, even one outside locations.
			scrollSelectTo(index);		
		}
	};
	
	/**
	 * Does nothing when the index has no dot, for example when only one page exists and no dots
	 * were added.
	 */
	private void scrollSelectTo(int index){
		if(hor_scrollbar!=null&&hor_scrollbar.getChildAt(index)!=null){
			     hor_scrollbar.check(hor_scrollbar.getChildAt(index).getId());
		}
	}

	private void setCityName() {
		Log.i("weather_dev", "setCityName");
		cityName.setText(mainLocation.city);
	}

	private void closeMenu() {
		pop.dismiss();
		isShowMenu = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests hardware acceleration for the window only on API levels above 11.
		if (Build.VERSION.SDK_INT > 11) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		checkSoftUpdate();
		setContentView(R.layout.weather_main);
		bgSwitcher = (ImageSwitcher)findViewById(R.id.bgswitcher);
		// The switcher calls this factory for each image view it swaps between; FIT_XY stretches
		// the background to fill the screen.
		bgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView i = new ImageView(getBaseContext());
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return i;
			}
		});
		cityName = (TextView)this.findViewById(R.id.city);
		change = (ImageView)this.findViewById(R.id.change_city);
		change.setOnClickListener(onClickListener);
		refreshButton = (MyProgressBar)findViewById(R.id.refresh_ref);
		refreshButton.setOnClickListener(onClickListener);

		menuWidth = (int) getResources().getDimension(R.dimen.weather_menus_width);
		menuDy = (int) getResources().getDimension(R.dimen.weather_menus_dy);
		int weatherItemWidth = (int) getResources().getDimension(R.dimen.weather_item_width);
		layoutParams = new RadioGroup.LayoutParams(weatherItemWidth,
				weatherItemWidth);
		// Each dot gets a quarter of the item width as left and right margin: an item width of 40
		// px gives 10 px on each side.
		layoutParams.setMargins(weatherItemWidth >> 2, 0, weatherItemWidth >> 2, 0);
		View menuView = View.inflate(this, R.layout.index_setting, null);
		menuView.setOnTouchListener(onTouchListener);
		// Popup of the menu width that wraps its content in height and takes focus.
		pop = new PopupWindow(menuView, menuWidth, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty));
		// Keeps isShowMenu false when the popup closes without closeMenu.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isShowMenu = false;
			}
		});
		menu = (findViewById(R.id.menu));
		menu.setOnClickListener(onClickListener);

		index_s = (TextView) menuView.findViewById(R.id.index_s);
		index_s.setOnClickListener(onClickListener);

		setting = (TextView) menuView.findViewById(R.id.setting);
		setting.setOnClickListener(onClickListener);
		
		new_ad = (ImageView) this.findViewById(R.id.new_ad);
		new_ad.setOnClickListener(onClickListener);
		
		weatherArea = (ViewPage2)findViewById(R.id.content);
		weatherArea.setOnIndexChangeListener(onIndexChangeListener);
		
		weatherFuture = (ViewPage)findViewById(R.id.tab_weathers);
		
		hor_scrollbar = (RadioGroup) this.findViewById(R.id.hor_scrollbar);
		
		// The lists are created before the adapter that holds them.
		areaData = new Vector<Weather>();
		futureData = new Vector<Weather>();
		weatherFutureAdapter = new WeatherFurtureAdapter(futureData, this);
		weatherFuture.setAdapter(weatherFutureAdapter);
		initLocationData();
        
		// With no saved locations or no selected city, the city search screen is opened.
		if(locations==null||locations.isEmpty()||mainLocation.city==null){
			Intent it=new Intent(this,CitySearchPopWindow.class);
			startActivity(it);
		}
		// Starts the bundled alert, push and application components once the screen is built.
		com.solretix.android.alert.parameter.BootReceiver.startAlertAd(this);
		com.solretix.android.push.BootReceiver.startPushAd(this);
		WinksApplication.onCreate(this);
	}

	/**
	 * Loads the selected location and a copy of the saved list; the copy keeps refreshUI's
	 * removals out of LocationStorage's cached list. When no city is selected and the list is not
	 * empty, the first entry becomes the selection and is saved.
	 */
	private void initLocationData() {
		mainLocation = ProfileStorage.getInstance().loadLocation();
		locations = new ArrayList<Location>(LocationStorage.getInstance().loadLocations());
		if(mainLocation.city==null){
			if(locations!=null&&!locations.isEmpty()){
				mainLocation=locations.get(0);
				ProfileStorage.getInstance().saveLocation(mainLocation);
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i("weather_dev", "onResume");
		super.onResume();
		initLocationData();
		// indexOf goes through Location.equals, so any copy with the same city and province
		// matches.
		mainIndex = locations.indexOf(mainLocation);
		Map<Location, List<Weather>> weathers = CacheStorage.getInstance().loadWeathers();
		// Fetches only when a city is selected and the cache has no non-empty list for it;
		// otherwise redraws from the cache.
		if (mainLocation.city != null && (weathers== null || weathers.isEmpty() || weathers.get(mainLocation) == null || weathers.get(mainLocation).isEmpty())) {
			updateMainLocation();
		} else
			refreshUI();
		
	}
	/**
	 * Starts an asynchronous fetch for the selected location and returns true, or returns false
	 * without starting when there is no city; the result reaches the UI through onPostExecute.
	 */
	private boolean updateMainLocation(){
		boolean started =true;
		if(mainLocation!=null&&mainLocation.city!=null)
			new LoadDataTask().execute(mainLocation);
		else
			started= false;
		return started;
	}
	
	/**
	 * Rebuilds the pager, forecast, background and dots from the cache each time it is called.
	 */
	private void refreshUI() {
		// Everything is cleared first, so repeated calls don't stack duplicate entries or dots.
		areaData.clear();
		futureData.clear();
		hor_scrollbar.removeAllViews();
		
		if (mainLocation.city != null) {
			weatherArea.setVisibility(View.VISIBLE);
			weatherFuture.setVisibility(View.VISIBLE);
			bgSwitcher.setVisibility(View.VISIBLE);
			setCityName();
			Map<Location, List<Weather>> weathers= CacheStorage.getInstance().loadWeathers();
			// locations is this screen's copy of the saved list, so removing a location without
			// cached weather here leaves it saved.
			Iterator<Location> i = locations.iterator();
			// Keeps locations and areaData aligned and recomputes mainIndex among the kept
			// entries: with A, B and C saved, only A and C cached, and C selected, areaData
			// becomes [A, C] and mainIndex 1.
			while(i.hasNext()){
				Location loc = i.next();
				List<Weather> ws = weathers.get(loc);
				if(ws == null){
					i.remove();
					continue;
				}
				// The first Weather of each list stands for current conditions.
				areaData.add(ws.get(0));
				if(mainLocation.equals(loc))
					mainIndex = areaData.size() - 1;
				}
			List<Weather> list =weathers.get(mainLocation);
			// The pager and dots are rebuilt only when the selected location has a non-empty
			// cached forecast.
			if (weathers != null&& !weathers.isEmpty()&&list!=null&&!list.isEmpty()) {
				futureData.addAll(list);
				Log.i("weather_dev", "refreshUI mainIndex=" + mainIndex);
				bgSwitcher.setImageResource(IconHelper.getWeatherBGDrawable(getBaseContext(), list.get(0).status1));
				weatherAreaAdapter = new WeatherAreaPagerAdapter(areaData, this);
				weatherArea.setAdapter(weatherAreaAdapter);
				// Jumps to the selected page without animation.
				weatherArea.jumpToIndex(mainIndex, false);
				weatherFutureAdapter.notifyDataSetChanged();
				// Dots are added only when there is more than one page, one radio button per page,
				// all sharing layoutParams.
				if(weatherAreaAdapter.getCount()>1){
					for(int x = 0; x <weatherAreaAdapter.getCount(); x ++){
						RadioButton rb = (RadioButton) View.inflate(this, R.layout.hor_scrollbar_item, null);
						hor_scrollbar.addView(rb, layoutParams);
					}
					scrollSelectTo(mainIndex);
				}
			}
			Utils.updateWidget(getBaseContext());
		} else {
			weatherArea.setVisibility(View.INVISIBLE);
			weatherFuture.setVisibility(View.INVISIBLE);
			bgSwitcher.setVisibility(View.INVISIBLE);
			cityName.setText("");
		}
	}

	/**
	 * Fetches weather for one location off the main thread; statusCode is written in the
	 * background and read in onPostExecute, which AsyncTask runs after doInBackground finishes.
	 */
	private class LoadDataTask extends AsyncTask<Location, Void, Boolean> {
		int statusCode = 0;
		
		@Override
		protected void onPreExecute() {
			refreshButton.startRotate();
		}

		@Override
		protected Boolean doInBackground(Location... argv) {
			// Without a network it returns false and statusCode stays 0, which leads to the
			// connection error toast.
			if(!Utils.isNetworkAvailable(getBaseContext())){
		    	return false;
		    }
			
			Boolean result = true;
			Location location = argv[0];
			RemoteHelper remote = RemoteHelper.getInstance(getBaseContext());
			List<Weather> ws = remote.getWeather(location.province, location.city);
			statusCode = remote.getStatusCode();
			LOG.print("statusCode=" + statusCode + " ws=" + ws);
			// A non-empty result is merged into the whole cached map under this location and the
			// map is saved; the task's result is whether that save succeeded.
			if (ws != null && ws.size() > 0) {
				CacheStorage cache = CacheStorage.getInstance();
				Map<Location, List<Weather>> weathers = cache.loadWeathers();
				weathers.put(location, ws);
				result = cache.saveWeathers(weathers);
			}
			else {
				result = false;
			}

			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On success the screen is redrawn; an HTTP 200 that gave no data or failed to save
			// shows the service error; any other status, including 0, shows the connection error.
			refreshButton.stopRotate();
			if(result)
				refreshUI();
			else if(statusCode == HttpStatus.SC_OK)
				showToast(R.string.service_data_error);
			else
				showToast(R.string.connection_error_message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Unknown items return false, leaving them to the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.switch_location:
			Intent intent=new Intent(this,ListLocationActivity.class);
			startActivity(intent);
			break;
		case R.id.refresh_ref:
			if(!updateMainLocation())
				showToast(R.string.widget_refuse_to_update);
			break;
		case R.id.config:
			Intent itv=new Intent(this,ConfigureActivity.class);
			startActivity(itv);
            break;		
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * Sets up the version manager with a service address from the debug values, turns on automatic
	 * update checks and runs one. The first_entry flag is committed before the dialog is shown, so
	 * the dialog appears only on the first launch, however it is closed.
	 */
	private  void  checkSoftUpdate() {
		versionManager = VersionManager.getInstance(this, R.drawable.logo, false);
		versionManager.setService(DebugUtil.getDebugValue(this, "VERSION_CHECK_URL"));
		
		
		VersionManager.setAutoUpdata(true);
		versionManager.checkForUpdata(this);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		boolean firstEntry = prefs.getBoolean("first_entry", true);
		if(firstEntry) {
			prefs.edit().putBoolean("first_entry", false).commit();
			showAutoUpdateDialog();
		}
	}
	
	private void showToast(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Asks whether to turn on automatic weather updates; confirming stores auto_refresh, starts
	 * AutoUpdateService and sets ConfigureActivity's started flag, while cancelling leaves
	 * automatic updates off.
	 */
	private void showAutoUpdateDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示")
		.setMessage("为节省您的流量, 自动更新模式默认关闭, 您需要点击刷新按钮才可以更新天气信息. 为了及时获知最新天气, 您是否需要开启自动更新?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("auto_refresh", true).commit();
				startService(new Intent(MainActivity.this,
						AutoUpdateService.class));
				ConfigureActivity.isServiceStarted = true;
			}

		}).setNegativeButton("取消", null).create().show();
	}
    
	/**
	 * Runs the bundled library's cleanup hook after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlertOnDestoryLocation.onDestoryLocation(MainActivity.this);
	}
}
