/*
 * Binds a list of Weather records to one inflated city weather page each. getView fills current
 * temperature, daily range, status, wind, update time, date, weekday and a lunar date string,
 * choosing units from the shared Settings object held since construction.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.aora.weather.MainActivity;
import com.obtatec.aora.weather.R;
import com.obtatec.aora.weather.Settings;
import com.obtatec.aora.weather.SolarToLunarCalendar;
import com.obtatec.aora.weather.Utils;
import com.obtatec.aora.weather.Weather;
import com.obtatec.aora.weather.WeatherApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class WeatherAreaAdapter extends BaseAdapter {

	Vector<Weather> data;
	Context context;
	Settings settings;
	SolarToLunarCalendar luna;

	public WeatherAreaAdapter(Vector<Weather> data, Context context) {
		super();
		this.context = context;
		this.data = data;
		this.settings = WeatherApplication.getInstance().getSettings();
		luna = SolarToLunarCalendar.getInstance();
	}

	public int getCount() {
		// A null list and an empty list both count as zero items.
		return data == null || data.isEmpty() ? 0 : data.size();
	}

	public Weather getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Weather weather = getItem(position);
		ViewHolder holder = null;
		// A new view gets its TextViews looked up once and kept in a ViewHolder tag; a reused view
		// must come from this adapter so that its tag is a ViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.city_weather_content,
					null);
			holder = new ViewHolder();
			holder.now_temp = (TextView) convertView.findViewById(R.id.now_temp);
			holder.update_time = (TextView) convertView.findViewById(R.id.now_ref);
			holder.today_weather = (TextView) convertView
					.findViewById(R.id.today_weather);
			holder.temp_interzone = (TextView) convertView
					.findViewById(R.id.today_temp_interzone);
			holder.today_wind = (TextView) convertView
					.findViewById(R.id.today_wind);
			holder.today_date = (TextView) convertView
					.findViewById(R.id.today_date);
			holder.today_weekday = (TextView) convertView
					.findViewById(R.id.today_weekday);
			holder.luna_date = (TextView) convertView.findViewById(R.id.today_luna_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String tempStr;
		// Any unit other than exactly "celsius", including null, uses the Fahrenheit strings with
		// every value passed through Utils.c2h.
		if ("celsius".equals(settings.unit)) {
			tempStr = context.getResources().getString(
					R.string.temperature_format_celsius);
			holder.now_temp.setText(String.format(tempStr,
					weather.temperature));

			tempStr = context.getResources().getString(
					R.string.temperature_range_format_celsius);
			// temperature2 fills the range format's first slot and temperature1 the second.
			holder.temp_interzone.setText(String.format(tempStr,
					weather.temperature2, weather.temperature1));
		} else {
			tempStr = context.getResources().getString(
					R.string.temperature_format_fahrenheit);
			holder.now_temp.setText(String.format(tempStr,
					Utils.c2h(weather.temperature)));

			tempStr = context.getResources().getString(
					R.string.temperature_range_format_fahrenheit);
			holder.temp_interzone.setText(String.format(tempStr,
					Utils.c2h(weather.temperature2),
					Utils.c2h(weather.temperature1)));
		}
		// A missing date is replaced with the current time and written back into the Weather item,
		// so later binds show that same time.
		if (weather.date == null) {
			weather.date = new Date();
		}
		Date synDate = weather.date;
		Date now = new Date();
		String updateStr = "今日HH:mm更新";
		// Same-day check on local year, month and day; other days switch to a pattern that adds
		// month and day. The Chinese characters are not pattern letters, so SimpleDateFormat
		// prints them as literal text.
		if (!(synDate.getYear() == now.getYear()
				&& synDate.getMonth() == now.getMonth() && synDate
				.getDate() == now.getDate())) {
			updateStr = "M月d日HH:mm更新";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(updateStr);
		holder.update_time.setText(sdf.format(synDate));

		MainActivity.LOG.print("today_weather=" + weather.status);
		// A null or empty status shows "N/A", and wind below is handled the same way.
		if (weather.status == null || weather.status.equals("")) {
			holder.today_weather.setText("N/A");
		} else {
			holder.today_weather.setText(weather.status);
		}

		if (weather.direction1 == null || weather.direction1.equals("")) {
			holder.today_wind.setText("N/A");
		} else {
			holder.today_wind.setText(weather.direction1);
		}
		sdf = new SimpleDateFormat("yyyy.MM.dd");
		holder.today_date.setText(sdf.format(weather.date));

		// The leading space in the pattern is printed before the short weekday name.
		sdf = new SimpleDateFormat(" E");
		holder.today_weekday.setText(sdf.format(weather.date));
		
		// The lunar converter is a shared instance: its time is set from this text form of the
		// date just before toString reads it.
		sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		luna.setTime(sdf.format(weather.date));
		holder.luna_date.setText(luna.toString());

		return convertView;
	}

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
