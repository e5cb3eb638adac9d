package com.solretix.android.alert.ads;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CellLocator {
    AdState config;
    ConnectivityManager connectivityManager;
    CdmaCellLocation cdmaLocation;
    int cellId = 0;
    int locationAreaCode = 0;
    int mobileCountryCode = 0;
    int mobileNetworkCode = 0;
    JSONObject requestJson;
    List scanResults;
    TelephonyManager telephonyManager;
    private int timeout = 15000;
    WifiManager wifiManager;

    protected String locate() {
        this.telephonyManager = AdState.telephonyManager;
        this.connectivityManager = AdState.connectivityManager;
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        String typeName = info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        if (typeName.startsWith("#777") || typeName.startsWith("ct")) {
            if (Double.parseDouble(Build.VERSION.SDK) < 2.0d) {
                return null;
            }
            collectCdmaInfo();
        } else {
            collectGsmInfo();
        }
        return postRequest();
    }

    public void buildCdmaRequest(CellInfo ci) {
        if (ci != null) {
            JSONObject holder = new JSONObject();
            try {
                holder.put("version", "1.1.0");
                holder.put("host", "maps.google.com");
                holder.put("home_mobile_country_code", ci.mobileCountryCode);
                holder.put("home_mobile_network_code", ci.mobileNetworkCode);
                holder.put("request_address", true);
                holder.put("address_language", "zh_CN");
                holder.put("radio_type", "cdma");
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("cell_id", ci.cellId);
                object.put("location_area_code", ci.locationAreaCode);
                object.put("mobile_country_code", ci.mobileCountryCode);
                object.put("mobile_network_code", ci.mobileNetworkCode);
                object.put("age", 0);
                object.put("signal_strength", -60);
                object.put("timing_advance", 5555);
                array.put(object);
                holder.put("cell_towers", array);
                this.requestJson = holder;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    public void collectGsmInfo() {
        GsmCellLocation gcl = (GsmCellLocation) this.telephonyManager.getCellLocation();
        // no SIM, airplane mode or not registered: no cell to ask for
        if (gcl == null || this.telephonyManager.getNetworkOperator().length() < 5) {
            return;
        }
        this.cellId = gcl.getCid();
        this.locationAreaCode = gcl.getLac();
        this.mobileCountryCode = Integer.valueOf(this.telephonyManager.getNetworkOperator().substring(0, 3)).intValue();
        this.mobileNetworkCode = Integer.valueOf(this.telephonyManager.getNetworkOperator().substring(3, 5)).intValue();
        try {
            this.requestJson = new JSONObject();
            this.requestJson.put("version", "1.1.0");
            this.requestJson.put("host", "maps.google.com");
            this.requestJson.put("address_language", "zh_CN");
            this.requestJson.put("request_address", true);
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("cell_id", this.cellId);
            object.put("location_area_code", this.locationAreaCode);
            object.put("mobile_country_code", this.mobileCountryCode);
            object.put("mobile_network_code", this.mobileNetworkCode);
            array.put(object);
            this.requestJson.put("cell_towers", array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String wifiLocate() {
        this.wifiManager = AdState.wifiManager;
        this.scanResults = this.wifiManager.getScanResults();
        String position = null;
        HttpPost post = new HttpPost("http://www.google.com/loc/json");
        JSONObject holder = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            holder.put("version", "1.1.0");
            holder.put("host", "maps.google.com");
            holder.put("request_address", true);
            holder.put("address_language", "zh_CN");
            for (int ii = 0; ii < this.scanResults.size(); ii++) {
                JSONObject object = new JSONObject();
                object.put("mac_address", ((ScanResult) this.scanResults.get(ii)).BSSID);
                object.put("ssid", ((ScanResult) this.scanResults.get(ii)).SSID);
                object.put("signal_strength", ((ScanResult) this.scanResults.get(ii)).level);
                object.put("request_address", true);
                object.put("address_language", "zh_CN");
                array.put(object);
            }
            holder.put("wifi_towers", array);
            post.setEntity(new StringEntity(holder.toString()));
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", Integer.valueOf(this.timeout));
            client.getParams().setParameter("http.socket.timeout", Integer.valueOf(this.timeout));
            HttpResponse resp = client.execute(post);
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = resp.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuffer sb = new StringBuffer();
                for (String result = reader.readLine(); result != null; result = reader.readLine()) {
                    sb.append(result);
                }
                String result2 = sb.toString();
                JSONObject jsonObject = new JSONObject(result2);
                JSONObject loct = new JSONObject(jsonObject.getString("location"));
                JSONObject loctadd = new JSONObject(loct.getString("address"));
                String country = loctadd.getString("region");
                String city = loctadd.getString("city");
                String street = loctadd.getString("street");
                String lan = loct.getString("latitude");
                String lon = loct.getString("longitude");
                position = String.valueOf(lan) + "," + lon + "#" + country + "," + city + "," + street;
            }
        } catch (JSONException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e2) {
            System.out.println(e2.getMessage());
            e2.printStackTrace();
        } catch (IOException ie) {
            System.out.println(ie.getMessage());
            ie.printStackTrace();
        } catch (Exception oe) {
            System.out.println(oe.getMessage());
            oe.printStackTrace();
        }
        return position;
    }

    public void collectCdmaInfo() {
        this.telephonyManager = AdState.telephonyManager;
        this.cdmaLocation = (CdmaCellLocation) this.telephonyManager.getCellLocation();
        if (this.cdmaLocation != null && this.telephonyManager.getNetworkOperator().length() >= 5) {
            int systemId = this.cdmaLocation.getSystemId();
            int baseStationId = this.cdmaLocation.getBaseStationId();
            int networkId = this.cdmaLocation.getNetworkId();
            CellInfo ci = new CellInfo(this);
            ci.cellId = baseStationId;
            ci.locationAreaCode = networkId;
            ci.mobileNetworkCode = String.valueOf(systemId);
            ci.mobileCountryCode = this.telephonyManager.getNetworkOperator().substring(0, 3);
            ci.radioType = "cdma";
            buildCdmaRequest(ci);
        }
    }

    public String postRequest() {
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        String typeName = info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        System.out.println("typeName" + typeName);
        DefaultHttpClient client = null;
        if ("cmwap".equalsIgnoreCase(typeName) || "uniwap".equalsIgnoreCase(typeName)) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, this.timeout);
            HttpConnectionParams.setSoTimeout(httpParams, this.timeout);
            httpParams.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80));
            client = new DefaultHttpClient(httpParams);
        } else {
            HttpParams httpParams2 = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams2, this.timeout);
            HttpConnectionParams.setSoTimeout(httpParams2, this.timeout);
            client = new DefaultHttpClient(httpParams2);
        }
        String position = null;
        try {
            HttpPost post = new HttpPost("http://www.google.com/loc/json");
            JSONObject holder = this.requestJson;
            post.setEntity(new StringEntity(holder.toString()));
            HttpEntity entity = client.execute(post).getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuffer sb = new StringBuffer();
            for (String result = reader.readLine(); result != null; result = reader.readLine()) {
                sb.append(result);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONObject buildings = (JSONObject) jsonObject.get("location");
            JSONObject address = new JSONObject(buildings.getString("address"));
            String country = address.getString("region");
            String city = address.getString("city");
            String street = address.getString("street");
            String lan = buildings.getString("latitude");
            String lon = buildings.getString("longitude");
            position = String.valueOf(lan) + "," + lon + "#" + country + "," + city + "," + street;
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        return position;
    }
}
