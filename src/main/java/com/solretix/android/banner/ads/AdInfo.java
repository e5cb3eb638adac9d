package com.solretix.android.banner.ads;

public class AdInfo {

	final LocationLookup adSlot;
	public int type;
	public String text;
	public String imageUrl;
	public int duration;
	public String linkUrl;
	
	public AdInfo(LocationLookup adSlot){
		this.adSlot = adSlot;
	}
}
