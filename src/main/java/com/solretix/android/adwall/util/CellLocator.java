package com.solretix.android.adwall.util;

import android.net.wifi.ScanResult;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the location service where the device is, by the Wi-Fi access points around it or by its
 * cell tower (through LocationHelper's managers). The answer is "lat,lon#region,city,street", or
 * null when none came.
 */
class CellLocator {
	private static final String SERVICE_URL = "http://www.google.com/loc/json";
	private static final int TIMEOUT = 15000;

	String getWifiLocation() throws Exception {
		JSONArray towers = new JSONArray();
		List<ScanResult> results = LocationHelper.wifiManager.getScanResults();
		for (ScanResult result : results) {
			JSONObject tower = new JSONObject();
			tower.put("mac_address", result.BSSID);
			tower.put("ssid", result.SSID);
			tower.put("signal_strength", result.level);
			towers.put(tower);
		}
		JSONObject request = newRequest();
		request.put("wifi_towers", towers);
		return postRequest(request);
	}

	String getCellLocation() throws Exception {
		CellLocation location = LocationHelper.telephonyManager.getCellLocation();
		String operator = LocationHelper.telephonyManager.getNetworkOperator();
		JSONObject request = newRequest();
		JSONObject tower = new JSONObject();
		if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) location;
			request.put("radio_type", "cdma");
			tower.put("cell_id", cdma.getBaseStationId());
			tower.put("location_area_code", cdma.getNetworkId());
			tower.put("mobile_network_code", cdma.getSystemId());
		} else {
			GsmCellLocation gsm = (GsmCellLocation) location;
			tower.put("cell_id", gsm.getCid());
			tower.put("location_area_code", gsm.getLac());
			tower.put("mobile_network_code", Integer.parseInt(operator.substring(3, 5)));
		}
		tower.put("mobile_country_code", Integer.parseInt(operator.substring(0, 3)));
		request.put("cell_towers", new JSONArray().put(tower));
		return postRequest(request);
	}

	private JSONObject newRequest() throws Exception {
		JSONObject request = new JSONObject();
		request.put("version", "1.1.0");
		request.put("host", "maps.google.com");
		request.put("request_address", true);
		request.put("address_language", "zh_CN");
		return request;
	}

	private String postRequest(JSONObject request) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != 200) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		JSONObject location = new JSONObject(bytes.toString("UTF-8")).getJSONObject("location");
		JSONObject address = location.getJSONObject("address");
		return location.getString("latitude") + "," + location.getString("longitude") + "#"
				+ address.getString("region") + "," + address.getString("city") + "," + address.getString("street");
	}
}
