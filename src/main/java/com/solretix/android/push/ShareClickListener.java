/*
 * Opens the system share chooser with a plain-text message that holds the dialog's url. The
 * chooser is started from the dialog's stored context.
 */
package com.solretix.android.push;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final AdWebDialog panel;

    ShareClickListener(AdWebDialog panel) {
        this.panel = panel;
    }

    @Override
	public void onClick(View v) {		
    	String text = "Hi,我发现了一个很不错的网站，介绍给你哦    "+panel.url;
    	Intent intent = new Intent(Intent.ACTION_SEND);     
    	intent.setType("text/plain"); 
    	intent.putExtra(Intent.EXTRA_SUBJECT, "友情分享");   
    	intent.putExtra(Intent.EXTRA_TEXT, text);
    	intent = Intent.createChooser(intent, "选择分享");  
    	panel.context.startActivity(intent); 
    }
}
