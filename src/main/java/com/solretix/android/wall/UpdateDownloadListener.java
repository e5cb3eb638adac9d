/*
 * Listens to the update download; its cancel and finish callbacks have empty bodies, so neither
 * event leads to any further step from here.
 */
package com.solretix.android.wall;

class UpdateDownloadListener implements OnDownLoadListener
{	
	final UpdateClickListener owner;

	UpdateDownloadListener(UpdateClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDownloadCancelled() {
	}

	@Override
	public void onDownloadFinished(String url, AdItem ad) {
	}
}
