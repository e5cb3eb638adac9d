/*
 * Drives a home-screen clock widget that draws the time with digit images beside the date, weekday
 * and a lunar date or solar term. onUpdate redraws every placed instance and sets a one-shot alarm
 * for the next whole minute. That alarm's broadcast returns to onReceive, which redraws again, so
 * the chain of alarms keeps the clock ticking. Time, date or time-zone changes, unlocking and
 * widget updates also trigger a redraw. Taps on the hour, minute and date areas send broadcasts
 * that onReceive turns into launching a clock, the date settings or a calendar. The alarm and the
 * tap intents live in static fields until onDisabled cancels the alarm.
 */
package com.obtatec.aora.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class TimeWidget extends AppWidgetProvider {
    
    /**
     * Indexed by Time.weekDay, where 0 is Sunday, so the order must start with Sunday.
     */
    private int[] weekdayIds = new int[] { R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday };

    /**
     * Indexed by a decimal digit 0-9 to choose the image for each clock position.
     */
    private int[] timeImageIds = { R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4, R.drawable.num5,
            R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9 };

    /**
     * The broadcast the minute alarm fires; onReceive matches it by its action string.
     */
    private Intent timeTickIntent = new Intent(ACTION_TIME_TICK);
    
    /**
     * Static so that a later receiver instance, in onDisabled, can cancel the alarm an earlier one
     * set.
     */
    private static PendingIntent pi;
    private static AlarmManager am;
    private Time time;
    private RemoteViews rvs;
    private static final String ACTION_TIME_TICK = "com.obtatec.aora.weather.TimeWidget.ACTION_TIME_TICK";
    
    private static final String ACTION_LAUNCH_CALENDAR = "com.obtatec.aora.weather.ACTION_LAUNCH_CALENDAR";
    private static final String ACTION_LAUNCH_CLOCK = "com.obtatec.aora.weather.ACTION_LAUNCH_CLOCK";
    private static final String ACTION_LAUNCH_eWEATHER = "com.obtatec.aora.weather.ACTION_LAUNCH_eWEATHER";
    private static final String ACTION_TO_TIME_SET = "com.obtatec.aora.weather.ACTION_TO_TIME_SET";
    
    private static Intent calendarIntent ;
    private static Intent clockIntent;
    private static Intent timeSetIntent;
    
    private static PendingIntent calendarPi;
    private static PendingIntent clockPi;
    private static PendingIntent timeSetPi;
    
    /**
     * Tried in order; each row holds a label, a package and an activity class, and the first
     * activity that starts is used.
     */
    private String[][] clockCompInstances = {
            {"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"}, //系统时钟
            {"Standard Alarm", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},//HTC底座时钟
            {"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"}, //HTC桌面时钟
            {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"}, //Nexus底座
            {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"}, //摩托罗拉Blur OEM版本
            {"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}, //三星Galaxy S
    };
    
    private String[][] calendarCompInstance= {
            {"Standard Calendar", "com.android.calendar", "com.android.calendar.LaunchActivity"},
            {"Google", "com.google.android.calendar", "com.android.calendar.LaunchActivity"},
            {"HTC", "com.htc.calendar", "com.htc.calendar.MonthActivity"},
    };
    
    /**
     * Set by onEnabled. Because it is static it is false again in a fresh process, so the first
     * launch broadcast there refreshes the widgets before handling the tap.
     */
    private static boolean isEnable = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		super.onReceive(context, intent);
		String action = intent.getAction();
		MainActivity.LOG.print("TimeWidget++++++++++++action="+action);
		if(action != null){
			if(action.equals(Intent.ACTION_TIME_CHANGED)|| action.equals(Intent.ACTION_TIMEZONE_CHANGED) || 
                    action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                    action.equals(Intent.ACTION_USER_PRESENT)){
				
				// Passes null ids; onUpdate looks up every id for this provider itself.
				onUpdate(context, AppWidgetManager.getInstance(context), null);
			}else if(action.equals(ACTION_TIME_TICK)){
                Log.i("screen locked", "timewidget screen locked="+Utils.isScreenLocked(context));
				// While the screen is locked no new alarm is set. Ticking stops until another
				// trigger, such as ACTION_USER_PRESENT, reaches onUpdate.
				if(!Utils.isScreenLocked(context)){
					onUpdate(context, AppWidgetManager.getInstance(context), null);
				}
			}else if(action.equals(ACTION_LAUNCH_CALENDAR) ||action.equals(ACTION_LAUNCH_CLOCK) || action.equals(ACTION_LAUNCH_eWEATHER) ||
			        action.equals(ACTION_TO_TIME_SET)){
			    if(!isEnable){
			        MainActivity.LOG.print("TimeWidget+++++++isEnable="+isEnable);
			        Utils.updateWidget(context);
			        isEnable = true;
			    }
				
				if(action.equals(ACTION_LAUNCH_CALENDAR)){
					Intent it = new Intent();
					// ActivityNotFoundException moves on to the next candidate; if none exists,
					// nothing is launched.
					for(int i = 0;i < calendarCompInstance.length;i++){
					    it.setComponent(new ComponentName(calendarCompInstance[i][1], calendarCompInstance[i][2]));
					    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    try{
					        context.startActivity(it);
					        break;
					    }catch (ActivityNotFoundException e) {
					        continue;
					    }
					}
				}else if(action.equals(ACTION_LAUNCH_CLOCK)){
					Intent it = new Intent();
					for(int i = 0;i < clockCompInstances.length;i++){
					    it.setComponent(new ComponentName(clockCompInstances[i][1], clockCompInstances[i][2]));
					    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    try{
					        context.startActivity(it);
					        break;
					    }catch (ActivityNotFoundException e) {
					        continue;
					    }
					}
				}else if (action.equals(ACTION_LAUNCH_eWEATHER)) {
					Intent eWeatherIntent = new Intent(context,SplashScreenActivity.class);
					eWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(eWeatherIntent);
				}else if (action.equals(ACTION_TO_TIME_SET)) {
					// If no activity handles the date settings action, the tap does nothing.
					Intent it = new Intent("android.settings.DATE_SETTINGS");
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try{
						context.startActivity(it);
					}catch (ActivityNotFoundException e) {
						
					}
				}
			}
		}
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		MainActivity.LOG.print("TimeWidget++++++++++++onDeleted");
		super.onDeleted(context, appWidgetIds);
	}
	@Override
	public void onDisabled(Context context) {
		
		MainActivity.LOG.print("TimeWidget++++++++++++onDisabled++++++++++++");
		// The alarm is cancelled here only if onUpdate set am and pi in this process, since both
		// are static fields.
		if(am != null){
			MainActivity.LOG.print("TimeWidget++++++++++++alarm cancel++++++++++++");
			am.cancel(pi);
			pi = null;
			am = null;
		}
		// Stops the service that onEnabled started.
		context.stopService(new Intent(context, TimeWidgetService.class));
		super.onDisabled(context);
	}
	@Override
	public void onEnabled(Context context) {
		
		MainActivity.LOG.print("TimeWidget++++++++++++onEnabled");
		isEnable = true;
		context.startService(new Intent(context, TimeWidgetService.class));
		super.onEnabled(context);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		MainActivity.LOG.print("TimeWidget++++++++++++onUpdate+++++++++++++");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		ComponentName provider = new ComponentName(context, TimeWidget.class);
		int[] ids = appWidgetManager.getAppWidgetIds(provider);
		// With no placed widgets no alarm is scheduled, which ends the minute chain.
		if(ids.length > 0){
			if(pi == null){
				pi = PendingIntent.getBroadcast(context, 0, timeTickIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			if(am == null){
				am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			initTime();
			int second = time.second;
			MainActivity.LOG.print("TimeWidget++++++++++++alarm setAlarm+++++++++++++");
			// Example: at 10:15:42 the delay is (60 - 42) * 1000 = 18000 ms, so the next tick
			// lands near 10:16:00. RTC_WAKEUP fires even while the device sleeps.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 -second) * 1000, pi);
			RemoteViews rvs = getRemoteViews(context);
			appWidgetManager.updateAppWidget(ids, rvs);
		}
	}
	
	/**
	 * Reuses one Time object and sets it to the current moment on every call.
	 */
	private void initTime(){
		if(time == null){
			time = new Time();
		}
		time.setToNow();
	}

	
	private RemoteViews getRemoteViews(Context context){
	    // Built once per receiver instance and then updated in place on each redraw.
	    if(rvs == null){
	        rvs = new RemoteViews(context.getPackageName(),
	                R.layout.time_widget);
	    }
	    
	    SolarToLunarCalendar sc = SolarToLunarCalendar.getInstance();
	    
	    initTime();
	    int year = time.year;
	    int month = time.month;
	    int day = time.monthDay;
	    int hour = time.hour;
	    int minute = time.minute;
	    int weekday = time.weekDay;
	    // Time.month is zero-based, hence month + 1. Example: year Y, month index 2, day 5 gives
	    // "Y-3-5-23-59-59", with the time fixed at the end of that day.
	    String date = year + "-" + (month + 1) + "-" + day+"-"+23+"-"+59+"-"+59;
	    sc.setTime(date);
	    String lunarDate = sc.toString();
	    String soralTerm = sc.getSoralTerm();
	    MainActivity.LOG.print("today is "+date+" lunarDate="+lunarDate);
	    
	    // Example: minute 7 gives m1 0 and m2 7, drawn as the digit images 0 and 7.
	    int m1 = minute / 10;
        int m2 = minute % 10;
        
        Calendar c = Calendar.getInstance();
        int hour_time = c.get(Calendar.HOUR);
        int minute_time = c.get(Calendar.MINUTE);
        MainActivity.LOG.print("==============hour_time="+hour_time+"  minute_time="+minute_time);
        if (DateFormat.is24HourFormat(context)) {
            int h1 = hour / 10;
            int h2 = hour % 10;
            rvs.setViewVisibility(R.id.am_pm_timewidget, View.GONE);
            rvs.setImageViewResource(R.id.hour1, timeImageIds[h1]);
            rvs.setImageViewResource(R.id.hour2, timeImageIds[h2]);
        }else {
            // Example: hour 0 becomes 12, and hour 15 becomes 3, drawn as digits 0 and 3 with
            // "pm".
            int h = hour % 12;
            if(h == 0){
                h = 12;
            }
            int h1 = h / 10;
            int h2 = h % 10;
            rvs.setImageViewResource(R.id.hour1, timeImageIds[h1]);
            rvs.setImageViewResource(R.id.hour2, timeImageIds[h2]);
            rvs.setViewVisibility(R.id.am_pm_timewidget, View.VISIBLE);
            // The am/pm text comes from Calendar while the hour comes from Time; both are read
            // moments apart in this call.
            if (c.get(Calendar.AM_PM) == Calendar.AM) {
                rvs.setTextViewText(R.id.am_pm_timewidget, "am");
            }else {
                rvs.setTextViewText(R.id.am_pm_timewidget, "pm");
            }
        }
        rvs.setImageViewResource(R.id.minute1, timeImageIds[m1]);
        rvs.setImageViewResource(R.id.minute2, timeImageIds[m2]);
        
        
        rvs.setTextViewText(R.id.date, String.format(context.getString(R.string.system_date_format), month+1, day));
        rvs.setTextViewText(R.id.weekday, context.getString(weekdayIds[weekday]));
        
        // When SolarToLunarCalendar reports a solar term, it replaces the lunar date after the
        // fixed prefix.
        rvs.setTextViewText(R.id.lunar, "农历" + (TextUtils.isEmpty(soralTerm) ? lunarDate : soralTerm));
        
        // Each tap Intent and PendingIntent is created once and kept in a static field. All use
        // request code 0 but have different actions, so they stay distinct.
        if(clockIntent == null){
            clockIntent = new Intent(ACTION_LAUNCH_CLOCK);
        }
        if(clockPi == null){
            clockPi = PendingIntent.getBroadcast(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The hour area opens a clock app, the minute area the date settings and the date area a
        // calendar, all through broadcasts handled in onReceive.
        rvs.setOnClickPendingIntent(R.id.hour_lay, clockPi);
        
        if(timeSetIntent == null){
            timeSetIntent = new Intent(ACTION_TO_TIME_SET);
        }
        if(timeSetPi == null){
            timeSetPi = PendingIntent.getBroadcast(context, 0, timeSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rvs.setOnClickPendingIntent(R.id.minute_lay, timeSetPi);
        
        if(calendarIntent == null){
            calendarIntent = new Intent(ACTION_LAUNCH_CALENDAR);
        }
        if(calendarPi == null){
            calendarPi = PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rvs.setOnClickPendingIntent(R.id.date_lay, calendarPi);
	    return rvs;
	}
}
