package com.solretix.android.wall;

import android.view.View;

class DismissClickListener3 implements View.OnClickListener {

	final MoreAdActivity activity;

	DismissClickListener3(MoreAdActivity act) {
		this.activity = act;
	}

	public void onClick(View v) {
		activity.detailDialog.dismiss();
	}
}
