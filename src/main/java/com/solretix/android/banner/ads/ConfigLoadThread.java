/*
 * Makes sure DeviceInfo.deviceId is filled, reloading it when it is empty or previousKey differs
 * from currentKey. The id comes first from ConfigLoader; if still empty or needsReload is set,
 * DeviceInfo.load runs up to twice, stopping once an id appears.
 */
package com.solretix.android.banner.ads;

import android.content.Context;

import com.solretix.android.banner.utill.StringChecker;

final class ConfigLoadThread extends Thread {
	final String previousKey;
	final String currentKey;
	final Context context;
	
	ConfigLoadThread(String previousKey, String currentKey, Context context) {
		this.previousKey = previousKey;
		this.currentKey = currentKey;
		this.context = context;
	}
	
	@Override
	public void run() {
			if(StringChecker.isEmpty(DeviceInfo.deviceId) || !previousKey.equals(currentKey)){
				DeviceInfo.deviceId = ConfigLoader.loadConfig(context);
				if(StringChecker.isEmpty(DeviceInfo.deviceId) || ConfigLoader.needsReload){
					for(int i = 0;i < 2;i++){
						DeviceInfo.load(context);
						if(!StringChecker.isEmpty(DeviceInfo.deviceId)){
							return;
						}
					}
				}
			}
	}

}
