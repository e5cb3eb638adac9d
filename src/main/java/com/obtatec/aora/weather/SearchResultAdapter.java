/*
 * Supplies search-result rows to a list view, one row per Location, each showing its city and
 * province. getView inflates a fresh row on every call and stores the current location in a shared
 * field, which initView then reads to fill the two text views. An empty list inflates a different
 * layout.
 */
package com.obtatec.aora.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private List<Location> locations;
	private Location location;
	private LayoutInflater inflater;

	public SearchResultAdapter(Context context, List<Location> locations) {
		this.locations = locations;
		this.inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (locations != null) ? locations.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder viewHolder = null;
    
        // position must be below getCount, so get(position) stays in range.
        if (locations.size() > 0) {
            location = locations.get(position);
            view = inflater.inflate(R.layout.search_result_item, null);
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                initView(viewHolder, view);
            }else {
            	initView(viewHolder, view);
            }
        }else {
        	view = inflater.inflate(R.layout.province_item, null);
        }
        
        return view;
    }
    
	class ViewHolder {
		TextView city;
		TextView province;
	}
	
	/**
	 * Depends on the location field that getView sets just before it calls this method.
	 */
	private void initView(ViewHolder holder, View view) {
		holder.city = (TextView) view.findViewById(R.id.result_city);
		holder.city.setText(location.city);
		holder.province = (TextView) view.findViewById(R.id.result_province);
		holder.province.setText(location.province);
	}
}
