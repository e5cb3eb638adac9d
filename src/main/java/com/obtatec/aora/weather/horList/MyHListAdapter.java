/*
 * A minimal adapter over a weather list. Count and items come from data, with zero items when data
 * is null. getView returns the recycled view untouched, so the adapter builds no views of its own.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtatec.aora.weather.Weather;

import java.util.List;

/**
 * MyHList's adapter until one is set: the pages of a weather list, none when it is null.
 */
public class MyHListAdapter extends BaseAdapter {
	List<Weather> data;
	Context context;

	public MyHListAdapter(List<Weather> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null when no recycled view is passed.
		return convertView;
	}
}
