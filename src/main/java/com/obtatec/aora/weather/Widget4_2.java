/*
 * Runs a 4x2 home-screen widget that shows a clock built from digit images, the date and weekday,
 * and cached weather for the saved main location. Time, date and update broadcasts reach
 * onReceive, which calls onUpdate. onUpdate draws the clock, arms a one-shot alarm for the next
 * minute boundary that broadcasts ACTION_TIME_TICK and so repeats the cycle, and passes the widget
 * ids, location and part-built views to UpdateService. The service adds weather from CacheStorage,
 * attaches the click broadcasts, pushes the views and stops. A refresh tap runs LoadDataTask,
 * which fetches weather, caches it and redraws; static fields share the alarm, intents, context
 * and loading flag between provider instances.
 */
package com.obtatec.aora.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Widget4_2 extends AppWidgetProvider {
	/**
	 * Static so that onDisabled can cancel the alarm armed by an earlier onUpdate; both are
	 * created lazily and cleared together.
	 */
	private static AlarmManager am;
	private static PendingIntent pi;
	/**
	 * Reused by getLoadingView on later calls to the same provider object, so values set by an
	 * earlier draw stay unless overwritten.
	 */
	private RemoteViews rvs;

	/**
	 * Set by onEnabled, or by the first app or clock tap; while it is still false, such a tap
	 * first redraws all widgets.
	 */
	private static boolean isEnable = false;
	public static final String ACTION_TIME_TICK = "com.obtatec.aora.weather.Widget4_2.ACTION_TIME_TICK";
	private static final String ACTION_START_APP = "com.obtatec.aora.weather.Widget4_2.ACTION_START_APP";
	private static final String ACTION_UPDATE_WEATHER = "com.obtatec.aora.weather.Widget4_2.ACTION_UPDATE_WEATHER";
	private static final String ACTION_START_CLOCK = "com.obtatec.aora.weather.Widget4_2.ACTION_START_CLOCK";
	private static Intent launchWeatherIntent;
	private static PendingIntent launchWeatherPi;
	private static Intent updateIntent;
	private static PendingIntent updatePi;
	private static Intent clockIntent;
	private static PendingIntent clockPi;
	/**
	 * Context of the last accepted refresh request, kept so that LoadDataTask.onPostExecute can
	 * redraw after onReceive has returned.
	 */
	private static Context mContext;
	private Time time;
	/**
	 * Wrapped into pi with request code 0, so every onUpdate reuses the same PendingIntent and
	 * each new alarm replaces the previous one.
	 */
	private Intent timeTickIntent = new Intent(ACTION_TIME_TICK);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MainActivity.LOG.print("widget4x2************onReceive***************"+action);
		// Deletion is routed to onDeleted here; an id equal to INVALID_APPWIDGET_ID is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int id = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { id });
			}
		} else if (ACTION_UPDATE_WEATHER.equals(action)) {
			Location mainLoc = ProfileStorage.getInstance().loadLocation();
			// Without a saved city there is nothing to fetch, so a toast explains this and the
			// redraw shows the no-data layout.
			if (null == mainLoc || null == mainLoc.city) {
				Toast.makeText(context,
						R.string.widget_refuse_to_update,
						Toast.LENGTH_SHORT).show();
				Utils.updateWidget(context);
			} else {
				boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
				if (isNetworkAvailable) {
					Toast.makeText(context, R.string.updating_weather, Toast.LENGTH_SHORT).show();
					mContext = context;
					// Stops a second download while one is running; a tap during loading still
					// shows the updating toast but starts nothing.
					if (!isLoading) {
						new LoadDataTask().execute(ProfileStorage.getInstance().loadLocation());
					}
				} else {
					Toast.makeText(context, R.string.no_network_msg, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (ACTION_START_APP.equals(action) || ACTION_START_CLOCK.equals(action)) {
			if (!isEnable) {
				isEnable = true;
				Utils.updateWidget(context);
			}
			if (ACTION_START_APP.equals(action)) {
				Intent it = new Intent(context,
						SplashScreenActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} else if (ACTION_START_CLOCK.equals(action)) {
				Intent it = new Intent();
				// Each clock component is tried in order; ActivityNotFoundException moves on to
				// the next row, the first start ends the loop, and if none is installed the tap
				// does nothing.
				for (int i = 0; i < clockCompInstances.length; i++) {
					try {
						it.setComponent(new ComponentName(
								clockCompInstances[i][1],
								clockCompInstances[i][2]));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
						break;
					} catch (ActivityNotFoundException e) {
						continue;
					}
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				||Intent.ACTION_TIME_CHANGED.equals(action)
				||Intent.ACTION_TIMEZONE_CHANGED.equals(action)
				||Intent.ACTION_DATE_CHANGED.equals(action)
				||Intent.ACTION_USER_PRESENT.equals(action)) {
			// Null ids are fine, because onUpdate looks up the placed widget ids itself.
			onUpdate(context, AppWidgetManager.getInstance(context),
					null);
		} else if (ACTION_TIME_TICK.equals(action)) {
			// A tick while the screen is locked skips onUpdate, so no new alarm is armed and the
			// minute chain pauses until another broadcast, such as ACTION_USER_PRESENT, calls
			// onUpdate.
			Log.i("screen locked","4x2 screen locked="+Utils.isScreenLocked(context));
			if(!Utils.isScreenLocked(context)){//如果不是锁屏状态
			onUpdate(context, AppWidgetManager.getInstance(context),
					null);
			}
		} else {
			// Other actions, such as enable and disable, go to the base class, which dispatches
			// them to onEnabled and onDisabled.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		MainActivity.LOG.print("widget4x2**************onUpdate***************");
		// 小部件的组件名，要用来定位小部件
		ComponentName cn = new ComponentName(context, Widget4_2.class);
		// 获得当前的System里所有的小部件
		int[] ids = appWidgetManager.getAppWidgetIds(cn);
		// Key that UpdateService uses to find this location's list in the weather cache.
		Location location = ProfileStorage.getInstance().loadLocation();
		// Clock, date and weekday are drawn here; the service adds weather to the same views.
		RemoteViews updateViews = getLoadingView(context);
		// With no placed widgets, no alarm is armed and the service is not started, so ticking
		// ends.
		if (ids.length > 0) {
			if (pi == null) {
				pi = PendingIntent.getBroadcast(context, 0,
						timeTickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			if (am == null) {
				am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			initTime();
			int second = time.second;
			MainActivity.LOG.print("widget4x2**************alarm setAlarm***************");
			// At 10:15:42, second is 42, so the alarm fires in (60 - 42) * 1000 = 18000 ms, at
			// about 10:16:00; RTC_WAKEUP fires it even while the device sleeps.
			am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+(60-second)*1000,pi);
			// The views travel as a parcel, so all placed widgets get one shared RemoteViews in a
			// single updateAppWidget call.
			Intent intent = new Intent(context, UpdateService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
			intent.putExtra("location", location);
			intent.putExtra("RemoteViews", updateViews);
			context.startService(intent);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		isEnable = true;
	}

	@Override
	public void onDisabled(Context context) {
		MainActivity.LOG.print("widget4x2**************onDisabled***************");
		super.onDisabled(context);
		// Runs when the last widget is removed; nulling the statics makes the next onUpdate build
		// a new alarm and PendingIntent.
		if (am != null) {
			MainActivity.LOG.print("widget4x2**************alarm cancel***************");
			am.cancel(pi);
			pi = null;
			am = null;
		}
		context.stopService(new Intent(context, UpdateService.class));
	}

	/**
	 * Short-lived service that finishes the views from onUpdate with cached weather and click
	 * targets, pushes them, then stops itself after each command.
	 */
	public static class UpdateService extends Service {
		AppWidgetManager manager;

		@Override
		public void onCreate() {
			super.onCreate();
			if (manager == null) {
				manager = AppWidgetManager.getInstance(UpdateService.this);
			}
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startid) {
			MainActivity.LOG
					.print("++++++++++++++++onStartCommand+++++++++++++++++intent="
							+ intent
							+ ",flags="
							+ flags
							+ ",startid="
							+ startid);
			// Only a first delivery (0) or a retry is handled; any other flags value goes straight
			// to stopSelf. Every path returns START_NOT_STICKY, so a killed service is not
			// restarted.
			if (flags == START_FLAG_RETRY || flags == 0) {
				if (intent == null) {
					return START_NOT_STICKY;
				}
				int[] wid = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
				if (wid == null) {
					return START_NOT_STICKY;
				}
				Location location = (Location) intent
						.getSerializableExtra("location");
				RemoteViews rvs = (RemoteViews) intent
						.getParcelableExtra("RemoteViews");
				if (rvs == null) {
					return START_NOT_STICKY;
				}
				CacheStorage cache = CacheStorage.getInstance();
				Map<Location, List<Weather>> weathers = cache.loadWeathers();
				// Depends on Location equality. A miss, or no location, gives null, which
				// getRemoteViews shows as the no-data state.
				List<Weather> ws = weathers.get(location);
				RemoteViews views = getRemoteViews(this, rvs, ws);
				if (views != null) {
					manager.updateAppWidget(wid, views);
				}
			}
			stopSelf();
			return START_NOT_STICKY;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onLowMemory() {

		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		private RemoteViews getRemoteViews(Context context, RemoteViews rvs,
				List<Weather> ws) {
			// Reloads the saved location rather than trusting the one passed in, so visibility
			// follows the current profile.
			Location mainLoc = ProfileStorage.getInstance().loadLocation();
			if (null == mainLoc || null == mainLoc.city) {
				rvs.setViewVisibility(R.id.top_lay, View.GONE);
				rvs.setViewVisibility(R.id.temperature, View.GONE);
				rvs.setViewVisibility(R.id.lay_when_nodata, View.VISIBLE);
			} else {
				rvs.setViewVisibility(R.id.top_lay, View.VISIBLE);
				rvs.setViewVisibility(R.id.temperature, View.VISIBLE);
				rvs.setViewVisibility(R.id.lay_when_nodata, View.GONE);
				// A city name longer than 5 characters goes to R.id.city, a shorter one to
				// R.id.city_short; only one of the two is visible.
				if (mainLoc.city.length() > 5) {
					rvs.setViewVisibility(R.id.city, View.VISIBLE);
					rvs.setViewVisibility(R.id.city_short, View.GONE);
					rvs.setTextViewText(R.id.city, mainLoc.city);
				} else {
					rvs.setViewVisibility(R.id.city_short, View.VISIBLE);
					rvs.setViewVisibility(R.id.city, View.GONE);
					rvs.setTextViewText(R.id.city_short, mainLoc.city);
				}
				if (null != ws && ws.size() > 0) {
					// The first list entry is treated as today's forecast.
					Weather todayWeather = ws.get(0);
					Settings settings = WeatherApplication.getInstance().getSettings();
					rvs.setImageViewResource(R.id.weather_icon,
							IconHelper.get_weather(context, todayWeather.status1));
					rvs.setTextViewText(R.id.weather_status,
							todayWeather.status);
					// The unit "celsius" shows cached values as they are; any other unit converts
					// both through Utils.c2h. temperature2 fills the first format slot and
					// temperature1 the second.
					if ("celsius".equals(settings.unit)) {
						rvs.setTextViewText(
								R.id.temperature,
								String.format(context
										.getString(R.string.temperature_range_format_celsius),
										todayWeather.temperature2,
										todayWeather.temperature1));
					} else {
						rvs.setTextViewText(
								R.id.temperature,
								String.format(
										context.getString(R.string.temperature_range_format_fahrenheit),
										Utils.c2h(todayWeather.temperature2),
										Utils.c2h(todayWeather.temperature1)));
					}
				} else {
					// A known city with no cached list gets the nodata icon and blank text,
					// replacing values left over in the reused views.
					rvs.setImageViewResource(R.id.weather_icon, R.drawable.nodata);
					rvs.setTextViewText(R.id.weather_status, "");
					rvs.setTextViewText(R.id.temperature, "");
				}
			}
			// Built once and kept in statics. All three PendingIntents use request code 0 but
			// carry different actions, so they stay distinct; the actions are the ones onReceive
			// handles.
			if (null == launchWeatherIntent) {
				launchWeatherIntent = new Intent(ACTION_START_APP);
			}
			if (null == launchWeatherPi) {
				launchWeatherPi = PendingIntent.getBroadcast(this, 0,
						launchWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			rvs.setOnClickPendingIntent(R.id.lay_left, launchWeatherPi);
			rvs.setOnClickPendingIntent(R.id.lay_when_nodata, launchWeatherPi);
			if (null == updateIntent) {
				updateIntent = new Intent(ACTION_UPDATE_WEATHER);
			}
			if (null == updatePi) {
				updatePi = PendingIntent.getBroadcast(this, 0, updateIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// The right area requests a weather refresh; the left area and the no-data layout open
			// the app.
			rvs.setOnClickPendingIntent(R.id.lay_right, updatePi);

			if (null == clockIntent) {
				clockIntent = new Intent(ACTION_START_CLOCK);
			}
			if (null == clockPi) {
				clockPi = PendingIntent.getBroadcast(this, 0, clockIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// The time area opens the first clock app found in clockCompInstances.
			rvs.setOnClickPendingIntent(R.id.lay_time, clockPi);
			return rvs;
		}
	}

	/**
	 * Only columns 1 and 2, the package and class, are read; onReceive tries the rows from top to
	 * bottom.
	 */
	private String[][] clockCompInstances = new String[][] {
	    // 候选时钟应用, 不同的定制机时钟应用的包名类名可能不同
        {"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
        {"Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
	    {"HTC Alarm ClockDT", "com.htc.android.worldclock",
            "com.htc.android.worldclock.WorldClockTabControl"},
        {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock",
                "com.android.deskclock.DeskClock"},
        {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock",
                "com.motorola.blur.alarmclock.AlarmClock"},
        {"Samsung Galaxy S", "com.sec.android.app.clockpackage",
                "com.sec.android.app.clockpackage.ClockPackage"}
	};
	/**
	 * Indexed by the digit value, so index 7 gives the image for 7.
	 */
	private static int[] timeImageIds = new int[] { R.drawable.num0,
			R.drawable.num1, R.drawable.num2, R.drawable.num3,
			R.drawable.num4, R.drawable.num5, R.drawable.num6,
			R.drawable.num7, R.drawable.num8, R.drawable.num9 };
	/**
	 * Indexed by Time.weekDay, from 0 for Sunday to 6 for Saturday.
	 */
	private static int[] weekdayIds = new int[] { R.string.sunday,
			R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday };

	private RemoteViews getLoadingView(Context context) {
		if (null == rvs) {
			rvs = new RemoteViews(context.getPackageName(), R.layout.widget4_2);
		}
		initTime();
		
		// 正常显示时间，定义时间的各位，并赋值
		int hour = time.hour;
		int minute = time.minute;
		int month = time.month;
		int monthDay = time.monthDay;
		int weekday = time.weekDay;
		int hour1;// 小时十位
		int hour2;// 小时个位
		int minute1;
		int minute2;
		
		// Splits the minute into tens and ones; 7 gives 0 and 7, so a leading zero image is shown.
		minute1 = minute / 10;
		minute2 = minute % 10;
		// Time.month counts from 0, so March (2) is shown as 3.
		rvs.setTextViewText(
				R.id.date,
				String.format(context.getString(R.string.system_date_format),
						month+1, monthDay));
		rvs.setTextViewText(R.id.weekday, context.getString(weekdayIds[weekday]));
		// These Calendar values feed only the log line below; c is used later only for the am/pm
		// label.
		Calendar c = Calendar.getInstance();
		int hour_time = c.get(Calendar.HOUR);
		int minute_time = c.get(Calendar.MINUTE);
		MainActivity.LOG.print("==============hour_time="+hour_time+"  minute_time="+minute_time);
		if (DateFormat.is24HourFormat(context)) {
			// 24-hour format: hour 21 gives digits 2 and 1, and the am/pm label is hidden.
			hour1 = hour / 10;
			hour2 = hour % 10;
			rvs.setViewVisibility(R.id.am_pm_widget2, View.GONE);
			rvs.setImageViewResource(R.id.hour1, Widget4_2.timeImageIds[hour1]);
			rvs.setImageViewResource(R.id.hour2, Widget4_2.timeImageIds[hour2]);
		} else {
			// 12-hour format: hour 0 becomes 12 (digits 1 and 2), and hour 13 becomes 1 (digits 0
			// and 1).
			int h=hour%12;
			if(h==0){
				h=12;
			}
			hour1 = h / 10;
			hour2 = h % 10;
			rvs.setImageViewResource(R.id.hour1, Widget4_2.timeImageIds[hour1]);
			rvs.setImageViewResource(R.id.hour2, Widget4_2.timeImageIds[hour2]);
			rvs.setViewVisibility(R.id.am_pm_widget2, View.VISIBLE);
			if(c.get(Calendar.AM_PM)==Calendar.AM){
				rvs.setTextViewText(R.id.am_pm_widget2, "am");
			}else {
				rvs.setTextViewText(R.id.am_pm_widget2, "pm");
			}
                    
		}
		rvs.setImageViewResource(R.id.minute1, Widget4_2.timeImageIds[minute1]);
		rvs.setImageViewResource(R.id.minute2, Widget4_2.timeImageIds[minute2]);
		MainActivity.LOG.print("time.hour="+hour+"  time.minute="+minute+"  time.month="+month+"  time.monthDay="+monthDay 
				+"  time.monthDay="+monthDay +"  time.weekDay="+weekday
				+"  minute十位="+minute1+"  minute=个位"+minute2);
		
		return rvs;
	}

	/**
	 * Creates the Time object lazily and resets it to now on every call, so onUpdate and
	 * getLoadingView each read the current time.
	 */
	private void initTime() {
		if (null == time) {
			time = new Time();
		}
		time.setToNow();
	}

	private static boolean isRegisted = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the main thread, where onReceive
	 * also checks it.
	 */
	private static boolean isLoading = false;

	private class LoadDataTask extends AsyncTask<Location, Void, Boolean> {
		List<Weather> ws;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected Boolean doInBackground(Location... args) {
			Location location = args[0];
			RemoteHelper remote = RemoteHelper
					.getInstance(WeatherApplication.getContext());
			// Fetches by province and city; a null or empty result leaves the cache untouched.
			ws = remote.getWeather(location.province, location.city);
			MainActivity.LOG.print("widget4x2  doInBackground>>>>>ws.size="+(ws == null ? 0 : ws.size()));
			boolean result;
			if (ws != null && ws.size() > 0) {
				CacheStorage cache = CacheStorage.getInstance();
				Map<Location, List<Weather>> weathers = cache.loadWeathers();
				// The new list goes into the whole loaded map, so entries for other locations
				// survive the save; the result is the return value of saveWeathers.
				weathers.put(location, ws);
				result = cache.saveWeathers(weathers);
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			MainActivity.LOG.print("*************onPostExecute*************");
			// Redraws only when the save succeeded; isLoading is cleared either way, so a failed
			// load does not block later taps.
			if (result) {
				if (null != mContext) {
					Utils.updateWidget(mContext);
				}
			}
			isLoading = false;
			super.onPostExecute(result);
		}
	}

	

}
