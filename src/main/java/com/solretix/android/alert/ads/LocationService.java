/*
 * Starts a location client at most once per day while a saved result exists. requestLocation
 * compares the saved locationdateNew with today and reads locationdataNew. Only if the date
 * differs or no data is saved, and no request is in progress, does it stop any old client and
 * start a new one with two listeners. After that, locating stays true, blocking further starts.
 */
package com.solretix.android.alert.ads;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.StringUtil;

public class LocationService {

	static Context appContext;
	static String locationData;
	public static LocationClient locationClient = null;
	public static boolean locating = false;

	public static void requestLocation(Context context) {

		appContext = context;
		String locationDate = DeviceUtil.getPreference(appContext, "location",
				"locationdateNew");

		String currentDate = DeviceUtil.getDateString();
		locationData = DeviceUtil.getPreference(appContext, "location",
				"locationdataNew");
		System.out.println("Alert---LocationResult: mLocClient"
				+ locationClient + locationData);
		// 判断当前时间是否和上次保存的相同,并且判断是否有相应的值,如果不相同则需要进行定位(相应的值存在进行定位)
		if (!((currentDate.equals(locationDate)) && StringUtil.isNotEmpty(locationData))) {
			// 是否正在定位获取location信息,防止重复请求
			if (!locating) {
				// Stops and drops any earlier client so only one is registered with listeners at a
				// time.
				if (locationClient != null) {
					locationClient.stop();
					locationClient = null;
				}
				// 初始化连接
				locationClient = new LocationClient(context);
				locationClient.setCoorType("gcj02"); // 可将坐标设置为gcj02
				locationClient.setAddrType("province|city|district|street");
				// 添加监听
				locationClient.addLocationChangedlistener(new LocationUpdateListener());
				locationClient.addRecerveListener(new LocationReceiver()); 				
				// 启动位置请求
				locationClient.start();
				
				// 正在定位
				locating = true;
			}
		}
	}

	

}
