/*
 * Handles a click in the ad detail dialog. It reports the click with the item's random code and
 * id, runs the activity's action for that item with the dialog's download button, then dismisses
 * the dialog. The item is looked up at click time, so the list must still hold it at that
 * position.
 */
package com.solretix.android.wall;

import android.view.View;

import java.util.ArrayList;

class MoreAdItemClickListener implements View.OnClickListener {

	final MoreAdActivity activity;
	final ArrayList items;
	final int position;
	
	MoreAdItemClickListener(MoreAdActivity act, ArrayList params, int index) {
		this.activity = act;
		this.items = params;
		this.position = index;
	}

	public void onClick(View v) {
		activity.reportAdClick(MoreAdActivity.activeContext, 
				((AdItem)items.get(position)).getRandomCode(), 
				((AdItem)items.get(position)).getId(), 1);
		activity.handleAdAction(
				(AdItem)items.get(position), activity.dialogHolder.downloadButton);
		activity.detailDialog.dismiss();
	}
}
