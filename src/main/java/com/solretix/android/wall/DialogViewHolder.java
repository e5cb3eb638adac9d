/*
 * Plain holder for the detail dialog's views, filled field by field after inflation. The activity
 * keeps the current holder as dialogHolder.
 */
package com.solretix.android.wall;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of an ad's detail dialog (layout solretix_sliding_dialog_download).
 */
class DialogViewHolder {
	final MoreAdActivity activity;
	ImageView bigImage;
	TextView appName, abstractText, detailText;
	Button downloadButton, cancelButton;

	DialogViewHolder(MoreAdActivity activity) {
		this.activity = activity;
	}
}
