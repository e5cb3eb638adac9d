/*
 * Holder for one cell's identity values, linked to a LocationLookup; its public fields start as
 * zero or null.
 */
package com.solretix.android.banner.ads;

public class CdmaCellInfo {

	final LocationLookup lookup;
	public int cellId;
	public String radioType;
	public String mobileCountryCode;
	public int locationAreaCode;
	public String mobileNetworkCode;
	
	public CdmaCellInfo(LocationLookup lookup){
		this.lookup = lookup;
	}
}
