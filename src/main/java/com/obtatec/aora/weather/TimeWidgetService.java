/*
 * Keeps a background thread that wakes at each whole minute and logs the second, for as long as
 * the service runs. onCreate and onStartCommand both call executeTimeThread, which creates a
 * thread only when none is held. onDestroy clears the running flag and the thread reference, then
 * starts the service again while any TimeWidget is still placed.
 */
package com.obtatec.aora.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;

public class TimeWidgetService extends Service{

    /**
     * Shared between the service and its worker thread, and read in the loop condition.
     */
    private boolean running = true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		MainActivity.LOG.print("time service  onCreate+++++++++++++++");
		executeTimeThread();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		MainActivity.LOG.print("time service  onDestroy+++++++++++++++");
		// The old worker leaves its loop the next time it wakes, at most a minute later, since it
		// checks this flag only then.
		running = false;
		thread = null;
		// Back again after a stop while a clock is placed; TimeWidget.onDisabled stops it for good.
		if (AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, TimeWidget.class)).length > 0)
			startService(new Intent(TimeWidgetService.this, TimeWidgetService.class));
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		
		MainActivity.LOG.print("time service  onLowMemory+++++++++++++++");
		super.onLowMemory();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MainActivity.LOG.print("time service   onStartCommand");
		executeTimeThread();
		// Asks the system to restart the service with the last intent redelivered if its process
		// is killed.
		return START_REDELIVER_INTENT;
	}
	Thread thread;
	private void executeTimeThread() {
		
		running = true;
		// A start while a thread is held only sets running again and creates nothing new.
		if(thread == null){
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(running){
						Time time = new Time();
						time.setToNow();
						int second = time.second;
						MainActivity.LOG.print(this+" time service  run-------second="+second);
						// Sleeps until the next whole minute: at second 45 it sleeps (60 - 45) *
						// 1000 = 15000 ms. An interrupt is logged and the loop goes on.
						long needTime = (60 -second) * 1000;
						try {
							Thread.sleep(needTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
	}
}
