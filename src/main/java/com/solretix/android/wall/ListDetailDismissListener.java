/*
 * Closes the activity's detail dialog on click. It is the list's counterpart of
 * BannerDetailDismissListener and holds the activity directly.
 */
package com.solretix.android.wall;

import android.view.View;

class ListDetailDismissListener implements View.OnClickListener {

	final MoreAdActivity activity;

	ListDetailDismissListener(MoreAdActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		activity.detailDialog.dismiss();
	}
}
