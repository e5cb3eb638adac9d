/*
 * Drives a home-screen widget that shows a digital clock, the date and the weekday on one side and
 * the saved location's weather on the other. onReceive routes system broadcasts and three private
 * actions: update-type broadcasts and the self-scheduled minute tick call onUpdate. onUpdate draws
 * the clock into cached RemoteViews, arms a one-shot alarm for the next minute, and hands the
 * views and the saved location to UpdateService. The service adds cached weather and click
 * handlers, pushes the views to every instance of the widget, then stops itself. The alarm and the
 * click PendingIntents live in static fields shared across receiver instances.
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
import android.os.IBinder;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Widget4_1 extends AppWidgetProvider {
	
	/**
	 * Set by onEnabled or by the first tap; while false, a tap first calls Utils.updateWidget once
	 * and then handles the tap.
	 */
	private static boolean isEnable = false;
	private static boolean isRegisted = false;
	
	

	/**
	 * Reused by getLoadingView, so each render overwrites the same views object instead of
	 * building a new one.
	 */
	private RemoteViews rvs;
	private Time time;
	
	/**
	 * Indexed by a digit's value, so every index computed for the clock must stay within 0 to 9.
	 */
	private static int[] timeImageIds = new int[] {
		R.drawable.num0,
		R.drawable.num1,
		R.drawable.num2,
		R.drawable.num3,
		R.drawable.num4,
		R.drawable.num5,
		R.drawable.num6,
		R.drawable.num7,
		R.drawable.num8,
		R.drawable.num9,
	};
	

	/**
	 * Indexed directly by Time.weekDay, where 0 is Sunday, so the order here must start at Sunday.
	 */
	private static int[] weekdayIds = new int[] {
		R.string.sunday,
		R.string.monday,
		R.string.tuesday,
		R.string.wednesday,
		R.string.thursday,
		R.string.friday,
		R.string.saturday
	};
	
	
	/**
	 * Action of the alarm broadcast armed in onUpdate; onReceive turns it into another onUpdate
	 * unless the screen is locked.
	 */
	private static final String ACTION_TIME_TICK =
		"com.obtatec.aora.weather.Widget4_1.ACTION_TIME_TICK";
	private Intent timeTickIntent = new Intent(ACTION_TIME_TICK);
	private static final String ACTION_START_APP =
		"com.obtatec.aora.weather.Widget4_1.ACTION_START_APP";
	private static final String ACTION_START_CLOCK =
		"com.obtatec.aora.weather.Widget4_1.ACTION_START_CLOCK";

	/**
	 * Static so the alarm can be cancelled from a later receiver instance; am and timeTickPi are
	 * created lazily and reset in onDisabled.
	 */
	private static AlarmManager am; 
    private static PendingIntent timeTickPi;
    /**
     * Built once in UpdateService.getRemoteViews and reused on every render afterwards.
     */
    private static PendingIntent launchWeatherPi;
    private static Intent launchWeatherIntent;
    private static PendingIntent clockPi;
    private static Intent clockIntent;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MainActivity.LOG.print("widget4x1==============onReceive============" + action);
		
		if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Only a valid id is forwarded, so onDeleted never sees INVALID_APPWIDGET_ID.
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context, new int[]{appWidgetId});
			}
		}
		else if(ACTION_START_APP.equals(action)
				|| ACTION_START_CLOCK.equals(action)){
			if(!isEnable){
				isEnable = true;
				Utils.updateWidget(context);
			}
			
			if(ACTION_START_APP.equals(action)){
				Intent it = new Intent(context, SplashScreenActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}else if(ACTION_START_CLOCK.equals(action)){
				// try the known clock apps in order until one starts
				Intent it = new Intent();
				// Only the second and third columns of each row, the package and the activity
				// class, are used; the first column is a label.
				for(int i=0;i<clockCompInstances.length;++i) {
					try {
						it.setComponent(new ComponentName(clockCompInstances[i][1], clockCompInstances[i][2]));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
						// Stops after the first activity that starts, so only one clock opens; if
						// every row throws ActivityNotFoundException, nothing starts.
						break;
					} catch(ActivityNotFoundException e) {
						continue;
					}
				}
			}
		}
		else if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)||
				Intent.ACTION_DATE_CHANGED.equals(action)||
				Intent.ACTION_TIME_CHANGED.equals(action)||
				Intent.ACTION_TIMEZONE_CHANGED.equals(action)||
				Intent.ACTION_USER_PRESENT.equals(action)) {
			MainActivity.LOG.print("widget4x1 action=" + action);
	        MainActivity.LOG.print("widget4x1 context=" + context);
	        MainActivity.LOG.print("widget4x1 intent=" + intent);
			// Null ids are fine here because onUpdate looks up all instances itself.
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}else if(ACTION_TIME_TICK.equals(action)) {
			Log.i("screen locked","4x1 screen locked="+Utils.isScreenLocked(context));
			// Returning here also skips arming the next alarm, so ticks stop while the screen is
			// locked until a broadcast such as USER_PRESENT runs onUpdate again.
			if(Utils.isScreenLocked(context)){
				return;
			}
						
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}else {
			MainActivity.LOG.print("widget4x1 action=" + action);
	        MainActivity.LOG.print("widget4x1 context=" + context);
	        MainActivity.LOG.print("widget4x1 intent=" + intent);
			// Everything else, including enable, disable and delete, goes through the base class
			// dispatch into the callbacks below.
			super.onReceive(context, intent);
		}
	}

	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		MainActivity.LOG.print("Widget4x1===============onUpdate============");
		
        ComponentName me = new ComponentName(context, Widget4_1.class);
        // The appWidgetIds parameter is ignored; every placed instance of this provider is
        // updated.
        int[] ids = appWidgetManager.getAppWidgetIds(me);
		
		ProfileStorage prof = ProfileStorage.getInstance();	
		Location location = prof.loadLocation();
		
		RemoteViews updateViews = getLoadingView(context);
		
		// With no instances placed, no alarm is armed, so the minute tick chain ends.
		if(ids.length > 0) {
			if(timeTickPi == null) {
				timeTickPi = PendingIntent.getBroadcast(context, 0, timeTickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
    		if(am == null) {
    			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		}
    		
    		// schedule the next tick at the start of the next minute
    		initTime();
    		int second =time.second;
    		MainActivity.LOG.print("widget4x1===============alarm setAlarm===============");
    		MainActivity.LOG.print("widget4x1 second="+second);
    		MainActivity.LOG.print("widget4x1 retwakeup="+System.currentTimeMillis() + (60-second) * 1000);
    		// Example: at second 42 the alarm fires 18 × 1000 = 18000 ms from now, near the start
    		// of the next minute. The alarm is one-shot, so each tick must reach this line again
    		// to keep the clock running.
    		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60-second) * 1000, timeTickPi);
    		MainActivity.LOG.print("widget4x1 context"+context);
    		MainActivity.LOG.print("widget4x1 ids"+ids);
    		MainActivity.LOG.print("widget4x1 location"+location);
    		MainActivity.LOG.print("widget4x1 RemoteViews"+updateViews);
    		
    		
    		// The weather lookup and the push to the widgets happen in the service; the receiver
    		// only passes the ids, the location and the prepared views.
    		Intent intent = new Intent(context, UpdateService.class);
    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
    		intent.putExtra("location", location);
    		intent.putExtra("RemoteViews", updateViews);
    		MainActivity.LOG.print("widget4x1 intent"+intent);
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
		MainActivity.LOG.print("widget4x1==============onDisabled==============");
		super.onDisabled(context);
		// 最后一个Widget移除时，取消定时闹钟
		if(am != null) {
        	MainActivity.LOG.print("widget4x1===============cancel alarm===================");
			// Cancelling needs the same PendingIntent; both fields are cleared so the next
			// onUpdate rebuilds them.
			am.cancel(timeTickPi);
			timeTickPi = null;
			am = null;
		}
		context.stopService(new Intent(context, UpdateService.class));
	}
	
    /**
     * Renders the time, date and weekday into the cached views and leaves the weather part for
     * UpdateService.
     */
    private RemoteViews getLoadingView(Context context) {
    	if(rvs == null)
    		rvs = new RemoteViews(context.getPackageName(), R.layout.widget4_1);
    	
    	initTime();
    	int hour = time.hour;
    	int minute = time.minute;
    	int month = time.month;
    	int monthDay = time.monthDay;
    	int weekday = time.weekDay;
    	
    	// Splits minutes into digits, e.g. 7 gives 0 and 7, so the clock keeps a leading zero.
    	int minute1 = minute / 10;
    	int minute2 = minute % 10;
    	
        rvs.setTextViewText(R.id.date, 
        		String.format(context.getString(R.string.system_date_format), month+1, monthDay));
        rvs.setTextViewText(R.id.weekday, context.getString(weekdayIds[weekday]));
        
        // Calendar supplies only the AM/PM choice and the logged values; the hour digits come from
        // the Time snapshot.
        Calendar c = Calendar.getInstance();
        int hour_time = c.get(Calendar.HOUR);
        int minute_time = c.get(Calendar.MINUTE);
        MainActivity.LOG.print("==============hour_time="+hour_time+"  minute_time="+minute_time);
        
        if (DateFormat.is24HourFormat(context)) {
        	int hour1_24 = hour / 10;
        	int hour2_24 = hour % 10;
        	rvs.setViewVisibility(R.id.am_pm_widget1, View.GONE); 
        	rvs.setImageViewResource(R.id.hour1, timeImageIds[hour1_24]);
            rvs.setImageViewResource(R.id.hour2, timeImageIds[hour2_24]);
        } else {
        	// Maps the 24-hour value to 1 to 12: hour 0 and hour 12 both show 12, and hour 13
        	// shows digits 0 and 1.
        	hour = hour % 12;
        	if (hour == 0)
        		hour = 12;
        	int hour1_12 = hour / 10;
        	int hour2_12 = hour % 10;
            rvs.setImageViewResource(R.id.hour1, timeImageIds[hour1_12]);
            rvs.setImageViewResource(R.id.hour2, timeImageIds[hour2_12]);
            rvs.setViewVisibility(R.id.am_pm_widget1, View.VISIBLE);
            if(c.get(Calendar.AM_PM) == Calendar.AM)
            	rvs.setTextViewText(R.id.am_pm_widget1, "am"); 
            else
            	rvs.setTextViewText(R.id.am_pm_widget1, "pm"); 
        }
        rvs.setImageViewResource(R.id.minute1, timeImageIds[minute1]);
        rvs.setImageViewResource(R.id.minute2, timeImageIds[minute2]);
        rvs.setImageViewResource(R.id.separator, R.drawable.separator);
    	
    	return rvs;
    }
    
    /**
     * Reuses one Time object and refreshes it to the current moment before each read.
     */
    private void initTime() {
    	if(time == null) 
    		time = new Time();

    	time.setToNow();
    }
    
	/**
	 * Short-lived service that finishes a widget render off the receiver and then stops itself.
	 */
	public static class UpdateService extends Service {
    	
    	AppWidgetManager manager;
    	
    	@Override
		public void onCreate() {
			super.onCreate();
			if(manager == null)
				manager = AppWidgetManager.getInstance(this);
		}

		@Override
		public void onLowMemory() {
			
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			MainActivity.LOG.print("++++++++++++++++onStartCommand+++++++++++++++++"+"intent="+intent+",flags="+flags+",startid="+startId);
			// Flags 0 is a normal start and START_FLAG_RETRY is a retried one; any other flags
			// skip the update and go straight to stopSelf.
			if(flags == Service.START_FLAG_RETRY || flags == 0) {
				if(intent == null)
					return START_NOT_STICKY;
				int[] wid = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
				if(wid == null)
					return START_NOT_STICKY;
				// The location is the lookup key into the cached weather map; a missing extra
				// yields null.
				Location location = (Location)intent.getSerializableExtra("location");
				RemoteViews rvs = (RemoteViews)intent.getParcelableExtra("RemoteViews");
				if(rvs == null)
					return START_NOT_STICKY;
				
				CacheStorage cache = CacheStorage.getInstance();
				Map<Location, List<Weather>> weathers = cache.loadWeathers();
				// May be null when nothing is cached for this location, or no location came.
				// getRemoteViews then shows the no-data icon, or the no-data layout without a city.
				List<Weather> ws = weathers.get(location);
								
				RemoteViews views = getRemoteViews(this, rvs, ws);
				// Passing the id array updates every instance with the same views.
				if(views != null)
					manager.updateAppWidget(wid, views);
			}
			// Reached on every successful path, so the service does not stay alive between ticks;
			// START_NOT_STICKY keeps the system from restarting it.
			stopSelf();
			return START_NOT_STICKY;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
	    /**
	     * Fills the weather side and the click handlers into the given views, which are then
	     * returned. The location is reloaded from ProfileStorage rather than taken from the
	     * intent, so the city and the no-data branch follow the saved profile.
	     */
	    private RemoteViews getRemoteViews(Context context, RemoteViews rvs, List<Weather> weathers) {
	    	MainActivity.LOG.print("is24HourFormat="+ DateFormat.is24HourFormat(context));
	        Location mainLoc = ProfileStorage.getInstance().loadLocation();
	        if(mainLoc == null || mainLoc.city == null) {
	        	rvs.setViewVisibility(R.id.lay_left, View.GONE);
				rvs.setViewVisibility(R.id.lay_left_when_nodata, View.VISIBLE);
	        } else {
	        	rvs.setViewVisibility(R.id.lay_left, View.VISIBLE);
				rvs.setViewVisibility(R.id.lay_left_when_nodata, View.GONE);

				// Names longer than four characters go to the city view and shorter ones to
				// city_short; for example, a six-character name uses city.
				if(mainLoc.city.length() > 4) {
	        		rvs.setViewVisibility(R.id.city, View.VISIBLE);
	        		rvs.setViewVisibility(R.id.city_short, View.GONE);
					rvs.setTextViewText(R.id.city, mainLoc.city);
	        	} else {
	        		rvs.setViewVisibility(R.id.city_short, View.VISIBLE);
	        		rvs.setViewVisibility(R.id.city, View.GONE);
					rvs.setTextViewText(R.id.city_short, mainLoc.city);
	        	}
				
				if(weathers != null && weathers.size() > 0) {
					// The first list entry is treated as today's forecast.
					Weather todayWeather = weathers.get(0);
					Settings settings = WeatherApplication.getInstance().getSettings();
					
					rvs.setImageViewResource(R.id.weather_icon, 
							IconHelper.get_weather(context, todayWeather.status1));
					rvs.setTextViewText(R.id.weather_status, todayWeather.status);
					
					if ("celsius".equals(settings.unit)) {
						// The format receives temperature2 first and temperature1 second; the
						// Fahrenheit branch converts both through Utils.c2h in the same order.
						rvs.setTextViewText(R.id.temperature, String.format(context.getString(R.string.temperature_range_format_celsius),
								todayWeather.temperature2, todayWeather.temperature1));
					} else {
						rvs.setTextViewText(R.id.temperature, String.format(context.getString(R.string.temperature_range_format_fahrenheit),
								Utils.c2h(todayWeather.temperature2), Utils.c2h(todayWeather.temperature1)));
					}
				} else {
					// Clears the status and temperature so text from an earlier render does not
					// stay on screen.
					rvs.setImageViewResource(R.id.weather_icon, R.drawable.nodata);
					rvs.setTextViewText(R.id.weather_status, "");
					rvs.setTextViewText(R.id.temperature, "");
				}
	        }
	        
	        
	        if(launchWeatherIntent == null)
	        	launchWeatherIntent = new Intent(ACTION_START_APP);
	        if(launchWeatherPi == null)
	        	launchWeatherPi = PendingIntent.getBroadcast(this, 0, launchWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        rvs.setOnClickPendingIntent(R.id.lay_left, launchWeatherPi);
	        // Both the weather layout and the no-data layout open the app, so a tap works in
	        // either state.
	        rvs.setOnClickPendingIntent(R.id.lay_left_when_nodata, launchWeatherPi);

	        if(clockIntent == null)
	        	clockIntent = new Intent(ACTION_START_CLOCK);
	        if(clockPi == null)
	        	clockPi = PendingIntent.getBroadcast(this, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // Taps on the clock side send ACTION_START_CLOCK back to onReceive, which tries the
	        // clock rows.
	        rvs.setOnClickPendingIntent(R.id.lay_right, clockPi);
	        
	    	return rvs;
	    }


	}
	
	/**
	 * Rows are tried from top to bottom, so order sets priority when more than one clock app is
	 * installed.
	 */
	private String clockCompInstances[][] = new String[][] {
			{"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
			{"Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
			{"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
			{"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
			{"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
			{"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
	};

}
