package com.solretix.android.banner.ads;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocationLookup {
    private int timeoutMillis = 15000;
    int cellId = 0;
    int locationAreaCode = 0;
    int mobileCountryCode = 0;
    int mobileNetworkCode = 0;
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    List scanResults;
    ConnectivityManager connectivityManager;
    DeviceInfo deviceInfo;
    CdmaCellLocation cdmaLocation;
    JSONObject requestJson;

    protected String lookupLocation() {
        telephonyManager = DeviceInfo.telephonyManager;
        connectivityManager = DeviceInfo.connectivityManager;
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        final String typeName = network == null || network.getExtraInfo() == null ? ""
                : network.getExtraInfo().toLowerCase();
        if (typeName.startsWith("#777") || typeName.startsWith("ct")) {
            if (Double.parseDouble(Build.VERSION.SDK) < 2.0)
                return null;
            prepareCdmaCell();
        } else {
            buildGsmRequest();
        }
        return sendLocationRequest();
    }

    public void buildCdmaRequest(CdmaCellInfo cell) {
        if (cell != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("version", "1.1.0");
                json.put("host", "maps.google.com");
                json.put("home_mobile_country_code", cell.mobileCountryCode);
                json.put("home_mobile_network_code", cell.mobileNetworkCode);
                json.put("request_address", true);
                json.put("address_language", "zh_CN");
                json.put("radio_type", "cdma");
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("cell_id", cell.cellId);
                obj.put("location_area_code", cell.locationAreaCode);
                obj.put("mobile_country_code", cell.mobileCountryCode);
                obj.put("mobile_network_code", cell.mobileNetworkCode);
                obj.put("age", 0);
                obj.put("signal_strength", -60);
                obj.put("timing_advance", 5555);
                array.put(obj);
                json.put("cell_towers", array);
                requestJson = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void buildGsmRequest() {
        GsmCellLocation location = (GsmCellLocation) telephonyManager
                .getCellLocation();
        cellId = location.getCid();
        locationAreaCode = location.getLac();
        mobileCountryCode = Integer.valueOf(telephonyManager
                .getNetworkOperator().substring(0, 3));
        mobileNetworkCode = Integer.valueOf(telephonyManager
                .getNetworkOperator().substring(3, 5));
        try {
            requestJson = new JSONObject();
            requestJson.put("version", "1.1.0");
            requestJson.put("host", "maps.google.com");
            requestJson.put("address_language", "zh_CN");
            requestJson.put("request_address", true);
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("cell_id", cellId);
            object.put("location_area_code", locationAreaCode);
            object.put("mobile_country_code", mobileCountryCode);
            object.put("mobile_network_code", mobileNetworkCode);
            array.put(object);
            requestJson.put("cell_towers", array);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected String queryWifiLocation() {
        String loctionData = null;
        wifiManager = DeviceInfo.wifiManager;
        scanResults = wifiManager.getScanResults();
        HttpPost googleLocationRequest = new HttpPost(
                "http://www.google.com/loc/json");
        JSONObject json = new JSONObject();
        JSONArray wifi_towers_array = new JSONArray();
        try {
            json.put("version", "1.1.0");
            json.put("host", "maps.google.com");
            json.put("request_address", true);
            json.put("address_language", "zh_CN");
            for (int i = 0; i < scanResults.size(); i++) {
                JSONObject wifiObject = new JSONObject();
                wifiObject.put("mac_address",
                        ((ScanResult) scanResults.get(i)).BSSID);
                wifiObject.put("ssid", ((ScanResult) scanResults.get(i)).SSID);
                wifiObject.put("signal_strength",
                        ((ScanResult) scanResults.get(i)).level);
                wifiObject.put("request_address", true);
                wifiObject.put("address_language", "zh_CN");
                wifi_towers_array.put(wifiObject);
            }
            json.put("wifi_towers", wifi_towers_array);
            googleLocationRequest.setEntity(new StringEntity(json.toString()));
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout",
                    timeoutMillis);
            client.getParams().setParameter("http.socket.timeout",
                    timeoutMillis);
            HttpResponse response = client.execute(googleLocationRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        entity.getContent()));
                StringBuffer sb = new StringBuffer();
                String result = br.readLine();
                while (result != null) {
                    sb.append(result);
                    result = br.readLine();
                }
                json = new JSONObject(sb.toString());
                JSONObject locationObject = new JSONObject(
                        json.getString("location"));
                JSONObject addressObject = new JSONObject(
                        locationObject.getString("address"));
                addressObject.getString("region");
                addressObject.getString("city");
                addressObject.getString("street");
                loctionData = locationObject.getString("latitude") + ","
                        + locationObject.getString("longitude") + "#"
                        + addressObject.getString("region") + ","
                        + addressObject.getString("city") + ","
                        + addressObject.getString("street");
            }
        } catch (JSONException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return loctionData;
    }

    public void prepareCdmaCell() {
        telephonyManager = DeviceInfo.telephonyManager;
        cdmaLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
        if (cdmaLocation != null) {
            int systemId = cdmaLocation.getSystemId();
            int baseStationId = cdmaLocation.getBaseStationId();
            int networkId = cdmaLocation.getNetworkId();
            CdmaCellInfo cellInfo = new CdmaCellInfo(this);
            cellInfo.cellId = baseStationId;
            cellInfo.locationAreaCode = networkId;
            cellInfo.mobileNetworkCode = String.valueOf(systemId);
            cellInfo.mobileCountryCode = telephonyManager.getNetworkOperator()
                    .substring(0, 3);
            cellInfo.radioType = "cdma";
            buildCdmaRequest(cellInfo);
        }
    }

    public String sendLocationRequest() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        final String typeName = network == null || network.getExtraInfo() == null ? ""
                : network.getExtraInfo().toLowerCase();
        System.out.println("typeName" + typeName);
        HttpClient client = null;

        if ("cmwap".equalsIgnoreCase(typeName)
                || "uniwap".equalsIgnoreCase(typeName)) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
            HttpConnectionParams.setSoTimeout(params, timeoutMillis);
            HttpHost httpHost = new HttpHost("10.0.0.172", 80);
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            client = new DefaultHttpClient(params);
        } else {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
            HttpConnectionParams.setSoTimeout(params, timeoutMillis);
            client = new DefaultHttpClient(params);
        }

        try {
            String loctionData = null;
            HttpPost googleLocationRequest = new HttpPost(
                    "http://www.google.com/loc/json");
            googleLocationRequest.setEntity(new StringEntity(requestJson
                    .toString()));
            HttpResponse response = client.execute(googleLocationRequest);
            HttpEntity entity = response.getEntity();
            BufferedReader br = new BufferedReader(new InputStreamReader(entity
                    .getContent()));
            StringBuffer sb = new StringBuffer();
            String result = br.readLine();
            while (result != null) {
                sb.append(result);
                result = br.readLine();
            }
            JSONObject json = new JSONObject(sb.toString());
            JSONObject location = (JSONObject) json.get("location");
            JSONObject addressObject = new JSONObject(
                    location.getString("address"));
            addressObject.getString("region");
            addressObject.getString("city");
            addressObject.getString("street");
            loctionData = location.getString("latitude") + ","
                    + location.getString("longitude") + "#"
                    + addressObject.getString("region") + ","
                    + addressObject.getString("city") + ","
                    + addressObject.getString("street");
            return loctionData;
        } catch (Exception e) {
            // 请求网络异常
            e.printStackTrace();
            return null;
        }
    }
}
