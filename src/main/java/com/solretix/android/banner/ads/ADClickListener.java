/*
 * Callback with one int argument, registered on an AdView through setADClickListener.
 */
package com.solretix.android.banner.ads;

public interface ADClickListener
{
	public abstract void onReceiveClickAd(int i);
}
