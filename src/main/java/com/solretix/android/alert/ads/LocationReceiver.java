/*
 * Parses a location reply as JSON: latitude and longitude come from content.point, and province,
 * city and street from content.addr. It saves them with the current date in the "location"
 * preferences when the province or city is non-empty. After any reply, including null, it stops
 * and clears the shared LocationService client and resets locating so a new lookup can start.
 */
package com.solretix.android.alert.ads;

import com.baidu.location.ReceiveListener;
import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReceiver implements ReceiveListener {

	@Override
	public void onReceive(String res) {
		if (res != null) {
			try {

				// A missing key throws JSONException, which is caught so the cleanup below still
				// runs.
				JSONObject resploc = new JSONObject(res.toString());

				JSONObject content = resploc.getJSONObject("content");
				JSONObject point = content.getJSONObject("point");

				JSONObject addr = content.getJSONObject("addr");

				String latitude = point.getString("y");
				String longitude = point.getString("x");

				String province = addr.getString("province");
				String city = addr.getString("city");
				String street = addr.getString("street");

				// The values are stored as "lat,lng#province,city,street". For example, y 31.2 and
				// x 121.4 with the province, city and street names p, c and s give
				// "31.2,121.4#p,c,s".
				String locationData = latitude + "," + longitude + "#"
						+ province + "," + city + "," + street;
				String locationDate = DeviceUtil.getDateString();
				System.out.println("res: " + locationData);
				if (StringUtil.isNotEmpty(province)
						|| StringUtil
								.isNotEmpty(city)) {
					DeviceUtil.putPreference(
							LocationService.appContext,
							"location", "locationdataNew", locationData);
					DeviceUtil.putPreference(
							LocationService.appContext,
							"location", "locationdateNew", locationDate);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (LocationService.locationClient != null) {
			LocationService.locationClient.stop();
			LocationService.locationClient = null;
		}
		LocationService.locating = false;
	}

}
