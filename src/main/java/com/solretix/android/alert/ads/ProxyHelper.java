/*
 * Decides whether a request must go through a gateway proxy and rewrites its URL. getProxyInfo
 * returns null on Wi-Fi, for any other network whose extra info matches none of three names, or on
 * any exception such as no active network. For a matching name it picks a fixed proxy address.
 * toProxyUrl swaps the URL's host for that address and returns the new URL with the original host,
 * which callers send as X-Online-Host.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ProxyHelper
{
	
	public static String[] getProxyInfo(Context context, String urlAddress) {
        String[] proxyInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        try{
        	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        	String typeName = networkInfo.getTypeName().toLowerCase();
        	if("wifi".equals(typeName))
    			return null;

        	String extraInfo = networkInfo.getExtraInfo().toLowerCase();
			String addr;
        	if( "cmwap".equalsIgnoreCase(extraInfo) || "uniwap".equalsIgnoreCase(extraInfo))
        	{
        		addr = "10.0.0.172:80";
        		proxyInfo = toProxyUrl(urlAddress, addr);
        	} 
        	else if("ctwap".equalsIgnoreCase(extraInfo))
        	{
        		
	            addr = "10.0.0.200:80";
	            proxyInfo = toProxyUrl(urlAddress, addr);
        	}
        	else
        		return null;
        } catch(Exception ex) {}
        
        return proxyInfo;
    }

	// Replaces the host of the url with the proxy address; returns the new url and the original host
	public static String[] toProxyUrl(String url, String address) {
        int hostStart = url.indexOf("//") + 2;
        int pathStart = url.indexOf('/', hostStart);
        return pathStart != -1 ? new String[] {
                url.substring(0, hostStart) + address + url.substring(pathStart), url.substring(hostStart, pathStart)
        } : null;
    }
}
