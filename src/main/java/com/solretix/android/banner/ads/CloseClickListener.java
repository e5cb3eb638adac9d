package com.solretix.android.banner.ads;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		AdDialogHolder.dialog.dismiss();
	}
}
