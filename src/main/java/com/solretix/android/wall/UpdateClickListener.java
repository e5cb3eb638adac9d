/*
 * Handles a click on the update dialog. If there is a network and mounted external storage, it
 * starts a DownloadTask for the new version, tagged with a fixed id, and shows a toast. Otherwise
 * it only shows a toast and downloads nothing.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.adwall.util.DeviceInfo;

class UpdateClickListener implements DialogInterface.OnClickListener
{
	final UpdateDialogHandler owner;
	final Context context;
	final String downloadUrl;
	final String savePath;

	UpdateClickListener(UpdateDialogHandler owner, Context context, String url, String path)
	{
		this.owner = owner;
		this.context = context;
		downloadUrl = url;
		savePath = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// With no network, a long toast appears and the click does nothing else.
		if (!DeviceInfo.isNetworkConnected(context)) {
			Toast.makeText(context, "\u6ca1\u6709\u53ef\u7528\u7684\u7f51\u7edc\uff0c\u8bf7\u8fde\u63a5\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
			return;
		}
        // "mounted" is the value of Environment.MEDIA_MOUNTED (storage readable and writable); in
        // any other storage state only a toast is shown.
        if (Environment.getExternalStorageState().equals("mounted"))
        {
			AdItem ad = new AdItem();
	        ad.setDownloadUrl(downloadUrl);
	        // The name field carries the save path given to this listener.
	        ad.setName(savePath);
	        ad.setId("WinadupdateAppid");
	        DownloadTask dltask = new DownloadTask(context, ad);
	        dltask.setOnDownLoadListener(new UpdateDownloadListener(this));
	        // The URL is passed both inside the item and as the task's single argument.
	        dltask.execute(new String[] { downloadUrl });
	        Toast.makeText(context, "\u5f00\u59cb\u4e0b\u8f7d\u65b0\u7248\u672c", Toast.LENGTH_LONG).show();
        }
		else
			Toast.makeText(context, "\u8bf7\u63d2\u5165\u60a8\u7684\u50a8\u5b58\u5361", Toast.LENGTH_LONG).show();
	}
}
