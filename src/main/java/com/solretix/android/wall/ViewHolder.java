package com.solretix.android.wall;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the four row views found once per inflated row, so AdListAdapter can rebind a recycled row
 * without looking them up again.
 */
class ViewHolder {
	final AdListAdapter adapter;
	ImageView bigImage, icon;
	TextView contentView, nameView;

	ViewHolder(AdListAdapter paramAdListAdapter) {
		this.adapter = paramAdListAdapter;
	}
}
