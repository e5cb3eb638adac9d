/*
 * Configuration step for a newly placed widget: it reads the widget id from the launch extras,
 * returns RESULT_OK with that id, draws the widget at once and closes.
 */
package com.obtatec.aora.weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

public class WidgetConfigureActivity extends Activity {
	private static final String TAG = "AoraWeather";
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set as the default result, so finishing early, including when no valid id arrives, tells
    	// the host to drop the widget.
    	setResult(RESULT_CANCELED);
       	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	if (extras != null) {
    		appWidgetId = extras.getInt(
    				AppWidgetManager.EXTRA_APPWIDGET_ID, 
    				AppWidgetManager.INVALID_APPWIDGET_ID);
    	}
    	if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
    		finish();
    		return;
    	}
       	Intent resultValue = new Intent();
    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    	setResult(RESULT_OK, resultValue);
    	// The host sends no first update to a widget that it configures: draw it now.
    	Utils.updateWidget(this);
    	finish();
    }
}
