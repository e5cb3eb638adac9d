/*
 * Handles one location reply: it parses the JSON, builds a location string and stores it with the
 * current date under "location" through Utilities.putString, then stops LocationHelper's client
 * and clears locationStarted whether or not parsing worked.
 */
package com.solretix.android.banner.ads;

import com.baidu.location.ReceiveListener;
import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReceiveListener implements ReceiveListener {

	@Override
	public void onReceive(String s) {
		String province = "";
		String city = "";
		String bduLocation = "";
		String serviceTime = "";
		String lat = "";
		String lng;
		if(s != null){
			try {
				JSONObject _content = new JSONObject(s.toString())
						.getJSONObject("content");
				JSONObject _point = _content.getJSONObject("point");
				JSONObject _addr = _content.getJSONObject("addr");
				// y is taken as latitude and x as longitude; for y "31.2", x "121.4", province
				// "P", city "C", street "S" the string is "31.2,121.4#P,C,S". A missing key throws
				// JSONException, so nothing is saved.
				lat = _point.getString("y");
				lng = _point.getString("x");
				province = _addr.getString("province");
				city = _addr.getString("city");
				bduLocation = lat + "," + lng + "#" + province + "," + city
						+ "," + _addr.getString("street");
				serviceTime = Utilities.getCurrentDate();
				System.out.println("res: "+bduLocation);
				// Saved only when province or city is non-empty, with the date stored alongside.
				if (StringChecker.isNotEmpty(province)
						|| StringChecker.isNotEmpty(city)) {
					Utilities.putString(LocationHelper.appContext, "location", "locationdataNew",
							bduLocation);
					Utilities.putString(LocationHelper.appContext, "location", "locationdateNew",
							serviceTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LocationHelper.locationClient.stop();
		LocationHelper.locationStarted = false;
	}
}
