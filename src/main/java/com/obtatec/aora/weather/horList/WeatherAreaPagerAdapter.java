/*
 * Feeds a ViewPager one page per Weather, each page a LinearLayout wrapper holding a
 * city_weather_content view. That view shows temperatures, status, wind, the Gregorian date and
 * the lunar date. instantiateItem fills content for a position and adds its wrapper to the
 * container, and destroyItem removes it. notifyDataSetChanged reloads settings and rebuilds the
 * wrappers, and getItemPosition returning POSITION_NONE makes the pager rebuild every page. The
 * data Vector is read directly, so changes to it must be followed by notifyDataSetChanged on the
 * UI thread.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.aora.weather.IconHelper;
import com.obtatec.aora.weather.R;
import com.obtatec.aora.weather.Settings;
import com.obtatec.aora.weather.SolarToLunarCalendar;
import com.obtatec.aora.weather.Utils;
import com.obtatec.aora.weather.Weather;
import com.obtatec.aora.weather.WeatherApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Pager adapter with one page per Weather in data. Each page is a LinearLayout from frame that
 * gets a freshly inflated content view every time the page is instantiated.
 */
public class WeatherAreaPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so the caller's edits to the Vector show once
     * notifyDataSetChanged runs.
     */
    Vector<Weather> data;
    Context context;
    Settings settings;
    /**
     * Wrapper layouts indexed by position. initFrame replaces them, so a wrapper lasts only until
     * the next instantiateItem or notifyDataSetChanged.
     */
    List<View> frame = new ArrayList<View>();
    /**
     * The process-wide calendar; every getView call overwrites its fields.
     */
    SolarToLunarCalendar luna;

    public WeatherAreaPagerAdapter(Vector<Weather> data, Context context) {
        this.context = context;
        // data must be set before initFrame runs, because initFrame sizes frame from getCount(),
        // which reads data.
        this.data = data;
        // A snapshot: a unit change reaches the pages only after notifyDataSetChanged reloads it.
        settings = WeatherApplication.getInstance().getSettings();
		luna = SolarToLunarCalendar.getInstance();
		initFrame();		
    }

    /**
     * Binds one Weather to a content view. Callers in this class always pass null, so a new layout
     * and ViewHolder are built each time; the tag branch only serves callers that pass a recycled
     * view.
     */
    public View getView(View convertView, int position) {
        ViewHolder viewHolder;
        final Weather weather = get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.city_weather_content, null);

            viewHolder = new ViewHolder();
            viewHolder.now_temp = (TextView) convertView.findViewById(R.id.now_temp);
            viewHolder.update_time = (TextView) convertView
                    .findViewById(R.id.now_ref);

            viewHolder.today_weather = (TextView) convertView
                    .findViewById(R.id.today_weather);
            viewHolder.temp_interzone = (TextView) convertView
                    .findViewById(R.id.today_temp_interzone);
            viewHolder.today_wind = (TextView) convertView
                    .findViewById(R.id.today_wind);
            viewHolder.today_date = (TextView) convertView
            		.findViewById(R.id.today_date);
            viewHolder.today_weekday = (TextView) convertView
            		.findViewById(R.id.today_weekday);
            viewHolder.luna_date = (TextView) convertView
            		.findViewById(R.id.today_luna_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any unit other than "celsius", including null, is shown in Fahrenheit through Utils.c2h.
        if ("celsius".equals(settings.unit)) {
            String format = context.getResources().getString(R.string.temperature_format_celsius);
            // Example: temperature 21 is formatted as 21 in celsius, and as c2h(21) = 70
            // otherwise.
            viewHolder.now_temp.setText(String.format(format, weather.temperature));
        } else {
            String format = context.getResources().getString(R.string.temperature_format_fahrenheit);
            viewHolder.now_temp.setText(String.format(format, Utils.c2h(weather.temperature)));
        }

        if ("celsius".equals(settings.unit)) {
            String format = context.getResources().getString(R.string.temperature_range_format_celsius);
            // The range is formatted with temperature2 first and temperature1 second, and the
            // fahrenheit branch below keeps that order.
            viewHolder.temp_interzone.setText(String.format(format, weather.temperature2, weather.temperature1));
        } else {
            String format = context.getResources().getString(R.string.temperature_range_format_fahrenheit);
            viewHolder.temp_interzone.setText(String.format(format, Utils.c2h(weather.temperature2), Utils.c2h(weather.temperature1)));
        }

        // Writes the current time back into the shared Weather object, so later readers see it as
        // the update time.
        if (weather.last_update == null) {
            weather.last_update = new Date();
        }

        Date synDate = weather.last_update;
        // Month and day come without leading zeros and the time in 24-hour form, using the default
        // locale and time zone.
        SimpleDateFormat myFmt = new SimpleDateFormat("M月d日HH:mm更新");
        viewHolder.update_time.setText(myFmt.format(synDate));

        if (weather.status != null && !weather.status.equals("")) {
            viewHolder.today_weather.setText(weather.status);
        } else {
            viewHolder.today_weather.setText("N/A");
        }

        if (weather.direction1 != null && !weather.direction1.equals("")) {
            viewHolder.today_wind.setText(weather.direction1);
        } else {
            viewHolder.today_wind.setText("N/A");
        }
        
        SimpleDateFormat yearFmt = new SimpleDateFormat("yyyy.MM.dd");
        // Unlike status and direction1, date has no fallback, so every Weather shown must have it
        // set.
        viewHolder.today_date.setText(yearFmt.format(weather.date));
        
        // E gives the short weekday name in the default locale; the leading space is part of the
        // shown text.
        SimpleDateFormat dayFmt = new SimpleDateFormat(" E");
        viewHolder.today_weekday.setText(dayFmt.format(weather.date));
        
        // the lunar date is computed for the last second of the day
        SimpleDateFormat luna_fmt = new SimpleDateFormat("yyyy-MM-dd");
        int hour = 23;
        
        int min = 59;
        // Example: a date formatted as yyyy-MM-dd becomes "yyyy-MM-dd-23-59-59". luna is a shared
        // instance, so setTime must come right before toString.
        String luna_str = luna_fmt.format(weather.date) + "-"
        + hour + "-" + min + "-" + "59";
        
        Log.i("lunadebug", luna_str);
        
        // setTime parses only the year, month and day from this string, so the appended time does
        // not move the lunar day.
        luna.setTime(luna_str);
        viewHolder.luna_date.setText(luna.toString());
        
        // Every text view takes the same colour, picked from status1 rather than status.
        viewHolder.now_temp.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.update_time.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.today_weather.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.temp_interzone.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.today_wind.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.today_date.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.today_weekday.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));
		viewHolder.luna_date.setTextColor(IconHelper.getWeatherTextColor(context,weather.status1));

        return convertView;
    }

	/**
	 * The object is the wrapper that instantiateItem added and returned.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// initFrame rebuilds frame on each call, so the page is always a new LinearLayout.
		// position must be below getCount(), because frame holds exactly that many entries.
		initFrame();
		LinearLayout fra = (LinearLayout) frame.get(position);		
		// Clears anything left in the container before the content view is added.
		fra.removeAllViews();
		fra.addView(getView(null, position));
		((ViewPager)container).addView(fra, 0);
		return fra;
	}

	@Override
	public int getCount() {		
		// Zero when data is null, and initFrame then builds no wrappers.
		return data == null ? 0 : data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {		
		// instantiateItem returns the page view itself as the key object, so identity is enough
		// here.
		return view == object;
	}
	
    public Weather get(int position) {        
        // Vector.get throws for a position outside the data.
        return data.get(position);
    }
    
    @Override
    public void notifyDataSetChanged() {	
    	// Frames are rebuilt and settings reloaded before super notifies the pager, so re-created
    	// pages match the new data size and unit.
    	initFrame();
    	settings = WeatherApplication.getInstance().getSettings();
    	super.notifyDataSetChanged();
    }
    
	@Override
	public int getItemPosition(Object object) {		
		// POSITION_NONE makes the pager drop and re-create every page after notifyDataSetChanged,
		// which is how unit or data changes reach pages already on screen.
		return POSITION_NONE;
	}
	
    /**
     * Builds one fill-parent LinearLayout per item. An existing list is reused and cleared rather
     * than replaced.
     */
    private void initFrame() {
		if (frame != null) {
			frame.clear();
		} else {
			frame = new ArrayList<View>();
		}
		for (int i = 0; i < getCount(); i++) {
			LinearLayout fra = new LinearLayout(context);
			// FILL_PARENT in both directions makes each wrapper take the whole page.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			fra.setLayoutParams(lp);
			frame.add(fra);
		}
	}
    
	/**
	 * These overrides only delegate to PagerAdapter and add no behaviour.
	 */
	@Override
	public void startUpdate(ViewGroup container) {		
		super.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {	
		super.finishUpdate(container);
	}

	@Override
	public Parcelable saveState() {	
		// The base PagerAdapter saves no state, so pages are rebuilt from data after a restore.
		return super.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	/**
	 * Caches the text views of one content view in its tag; reused only when getView receives a
	 * recycled view.
	 */
	private class ViewHolder { 
		TextView now_temp;   
        TextView update_time;
        TextView today_weather;
        TextView temp_interzone;
        TextView today_wind;
        TextView today_date;
        TextView today_weekday;
        TextView luna_date;
    }
}
