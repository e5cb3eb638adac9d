/*
 * Lays out a Vector of Weather entries three to a row, so a forecast list renders in rows of three
 * cells. getView turns a row number into the flat indices row*3 to row*3+2 and passes each cell
 * layout to initWeatherItem, which fetches its entry through getItem and fills the weekday, icon,
 * temperature range and wind. The temperature unit comes from the application Settings, read in
 * the constructor and again on every notifyDataSetChanged.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.aora.weather.IconHelper;
import com.obtatec.aora.weather.R;
import com.obtatec.aora.weather.Settings;
import com.obtatec.aora.weather.Utils;
import com.obtatec.aora.weather.Weather;
import com.obtatec.aora.weather.WeatherApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class WeatherFurtureAdapter extends BaseAdapter {

    Context              context;
    Settings             settings;
    Vector<Weather>      data;
    IconHelper iconHelp;

    public WeatherFurtureAdapter(Vector<Weather> data, Context context) {
        this.context = context;
        this.data = data;
        settings = WeatherApplication.getInstance().getSettings();
        iconHelp = IconHelper.getInstance();
    }

    @Override
    public int getCount() {
        // Rows are the entry count divided by three, rounded up: 7 entries give 7/3 = 2 with
        // remainder 1, so 3 rows; null or empty data gives 0.
        return (data != null && !data.isEmpty() &&data.size() != 0) ? (data.size() % 3 == 0 ? (data.size() / 3) : ((data.size() / 3) + 1))
                : 0;
    }

    @Override
    public Weather getItem(int position) {
        // Takes a flat entry index, not a row index; an index at or past the end gives null, which
        // initWeatherItem treats as an empty cell.
        int dataSize = data == null ? 0 : data.size();
        return position >= dataSize ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.weathers_status, null);
        }

        LinearLayout item1 = (LinearLayout) convertView.findViewById(R.id.item1);
        LinearLayout item2 = (LinearLayout) convertView.findViewById(R.id.item2);
        LinearLayout item3 = (LinearLayout) convertView.findViewById(R.id.item3);

        // Row 2 fills entries 6, 7 and 8; in the last row some of these may lie past the end.
        initWeatherItem(item1, position * 3 + 0);
        initWeatherItem(item2, position * 3 + 1);
        initWeatherItem(item3, position * 3 + 2);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reloading here lets a changed temperature unit show on the next redraw.
        settings = WeatherApplication.getInstance().getSettings();
    }

    private void initWeatherItem(LinearLayout item, int position) {
        final Weather weather = getItem(position);

        if (weather == null) {
            // INVISIBLE rather than GONE keeps the cell's space, so the other cells of a short
            // last row stay in their columns; recycled rows need the VISIBLE reset below.
            item.setVisibility(View.INVISIBLE);
            return;
        }

        item.setVisibility(View.VISIBLE);
        ViewHolder viewHolder;

        // The holder is cached on each cell by child position 0 to 3, so the layout must keep
        // weekday text, icon, temperature text and wind text in that order.
        if (item.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.weekday = (TextView) item.getChildAt(0);
            viewHolder.weatherIcon = (ImageView) item.getChildAt(1);
            viewHolder.tempInterzone = (TextView) item.getChildAt(2);
            viewHolder.wind = (TextView) item.getChildAt(3);
            item.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) item.getTag();
        }
        
        if (weather.date == null) {
            // Writes the current time into the shared Weather object, so later redraws see the
            // same date.
            weather.date = new Date();
        }

        // The first entry gets a fixed label; every other entry shows the short weekday name of
        // its date in the default locale.
        if(position == 0) {
            viewHolder.weekday.setText("今日");
        } else {
            SimpleDateFormat myFmt = new SimpleDateFormat("E");
            viewHolder.weekday.setText(myFmt.format(weather.date));
        }
        
        // Any unit other than exactly "celsius", null included, takes the Fahrenheit branch; both
        // formats receive temperature2 first, then temperature1.
        if ("celsius".equals(settings.unit)) {
        	String format = context.getResources().getString(R.string.temperature_range_format_celsius);        	
        	viewHolder.tempInterzone.setText(String.format(format, weather.temperature2, weather.temperature1));
        } else {
        	String format = context.getResources().getString(R.string.temperature_range_format_fahrenheit);
            viewHolder.tempInterzone.setText(String.format(format, 
            		Utils.c2h(weather.temperature2), Utils.c2h(weather.temperature1)));
        }

        // A null or empty direction shows "N/A".
        if (weather.direction1 != null && !weather.direction1.equals("")) {
            viewHolder.wind.setText(weather.direction1);
        } else {
            viewHolder.wind.setText("N/A");
        }

        // With no status the icon is left unchanged, which on a recycled cell is the previous
        // entry's image.
        if (weather.status1 != null && !weather.status1.equals("")) {
            viewHolder.weatherIcon.setImageResource(IconHelper
                    .get_weather(context, weather.status1));
        }
    }

    private static class ViewHolder {
        TextView weekday;
        ImageView weatherIcon;
        TextView tempInterzone;
		TextView wind;
    }
}
