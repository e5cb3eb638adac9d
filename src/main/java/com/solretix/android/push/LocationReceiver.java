/*
 * Handles one location result that the Baidu location library delivers as JSON, storing
 * coordinates and address in preferences. It then always stops the shared location client and
 * clears LocationUpdater's request flag, so a new request can begin.
 */
package com.solretix.android.push;

import com.baidu.location.ReceiveListener;
import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReceiver implements ReceiveListener {
	@Override
	public void onReceive(String subject) {
        if (subject != null) {
    		try {
				JSONObject jsonObject = new JSONObject(subject.toString());
				JSONObject content = jsonObject.getJSONObject("content");
				JSONObject point = content.getJSONObject("point");
				JSONObject address = content.getJSONObject("addr");
				String y = point.getString("y");
				String x = point.getString("x");
				String province = address.getString("province");
				String city = address.getString("city");
				String street = address.getString("street");
				// For example, y 39.9, x 116.4, province P, city C and street S give
				// "39.9,116.4#P,C,S", with the coordinates before '#' and the address after it.
				String res = y + "," + x + "#" + province + "," + city + "," + street;
				String time = PushHelper.getTimeString();
				System.out.println("res: " + res);
				// The result is saved only when province or city is present; a missing JSON key
				// throws, and then nothing is stored.
				if (StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city)) {
					PushHelper.setStringPref(LocationUpdater.context, "location", "locationdataNew", res);
					PushHelper.setStringPref(LocationUpdater.context, "location", "locationdateNew", time);
				}
			} catch (JSONException e) {}
        }
        try {
			if (LocationUpdater.locationClient != null) {
				LocationUpdater.locationClient.stop();
				LocationUpdater.locationClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LocationUpdater.locationRequested = false;
	}
}
