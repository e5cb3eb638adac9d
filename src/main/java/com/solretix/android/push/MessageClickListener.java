package com.solretix.android.push;

import android.view.View;

class MessageClickListener implements View.OnClickListener {
	final AdWebDialog owner;

	MessageClickListener(AdWebDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.handler.sendEmptyMessage(5);
	}
}
