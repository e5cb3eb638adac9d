package com.solretix.android.banner.ads;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.solretix.android.banner.gif.GifView;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	 final String url;

	DialogDismissListener(String url) {
		this.url = url;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("dismiss dialog");
		if(url.toLowerCase().trim().endsWith("gif")){
			if(AdDialogHolder.view != null){
				((GifView)AdDialogHolder.view).release();
			}
		} else {
			((ImageView)AdDialogHolder.view).setImageBitmap(null);
			if(AdDialogHolder.bitmap != null){
				AdDialogHolder.bitmap.recycle();
			}
		}
	}
}
