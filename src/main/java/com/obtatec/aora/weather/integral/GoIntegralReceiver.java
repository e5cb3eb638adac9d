/*
 * Credits points for an app that is installed after a download carrying a point reward. A
 * download-completed broadcast records "package:appId" in the already-downloaded list. A later
 * package-added or package-replaced broadcast for a listed package starts a worker thread that
 * reports the first open, and the handler applies the reply. Success saves the new total, drops
 * the record and broadcasts BROCAST_REFRESH_INTEGRAL. A malformed reply moves the app id to the
 * fail list instead. The context field is shared so the handler can still use it after onReceive
 * returns.
 */
package com.obtatec.aora.weather.integral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;

import java.util.StringTokenizer;

public class GoIntegralReceiver extends BroadcastReceiver {
	public static final String BROCAST_REFRESH_INTEGRAL = "com.aora.test.main.GoIntegralReceiver.refreshintegral";
	ITelephoneManager tm;
	Context context;
	int integral = 0;
	String packageName = "";
	int appId = 0;
	GoApkDataMode adm;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("下载完毕！","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		this.context = context;
		// Strips the "package:" scheme prefix of the data URI, leaving the bare package name.
		String pkgName = intent.getDataString().substring(8);
		String action = intent.getAction();
		if (action.equals("ACTION_DOWNLOAD_COMPLETED")) {
			integral = intent.getIntExtra("integral",
					0);
			packageName = intent
					.getStringExtra("package_name");
			appId = intent.getIntExtra("soft_id", 0);
			// Only downloads that carry a reward, a package name and an app id are recorded;
			// others are ignored.
			if (integral > 0 && packageName != null && packageName.length() > 1
					&& appId > 0) {
				GoIntegralSharePreference pre = new GoIntegralSharePreference(
						context);
				String currData = pre.getIntegralAlReadyDown();
				pre.setIntegralAlReadyDown(addRecord(currData, packageName
						+ ":" + appId));
			}
		} else if (action
				.equals("android.intent.action.PACKAGE_ADDED")
				|| action
						.equals("android.intent.action.PACKAGE_REPLACED")) {
			GoIntegralSharePreference pre = new GoIntegralSharePreference(
					context);
			String currData = pre.getIntegralAlReadyDown();
			// Only packages recorded by an earlier download-completed broadcast are reported.
			if (currData.contains(pkgName)) {
				String itemStr = findRecordByPkgName(currData, pkgName);
				int index = itemStr.indexOf(":");
				// The app id is the text after the colon, so "com.x.y:42" gives "42".
				final String idStr = itemStr
						.substring(index + 1, itemStr.length());
				adm = new GoApkDataMode(context);
				tm = TelephoneManagerFactor.getInstance(context).create();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						final String[] res = adm.integralFirstOpen(
								tm.getDeviceId(), idStr);
						Message msg = new Message();
						msg.what = MSG_ADD_INTEGRAL;
						Bundle bundle = new Bundle();
						bundle.putStringArray("res", res);
						bundle.putInt("appId", Integer.valueOf(idStr));
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
				t.start();
			}
		}
	}

	final int MSG_ADD_INTEGRAL = 10;
	final int MSG_ADD_FAIL = 11;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ADD_INTEGRAL:
				Bundle bundle = msg.getData();
				String[] res = bundle.getStringArray("res");
				int appId = bundle.getInt("appId", 0);
				// A valid reply is three strings: the new total, the points added and a message to
				// show. Any other shape counts as failure and is re-posted as MSG_ADD_FAIL.
				if (res != null && res.length == 3) {
					Integer increase = Integer.valueOf(res[1]);
					// A negative increase leaves the record in place and shows nothing.
					if (increase >= 0) {
						GoIntegralSharePreference sp = new GoIntegralSharePreference(
								context);
						sp.saveIntegral(Integer.valueOf(res[0]));
						String currData = sp.getIntegralAlReadyDown();
						// Matching on the app id text finds the "package:appId" record, which is
						// then removed.
						sp.setIntegralAlReadyDown(delRecordByPkgName(currData,
								appId + ""));
						Toast.makeText(context, res[2], Toast.LENGTH_LONG)
								.show();
						context.sendBroadcast(new Intent(BROCAST_REFRESH_INTEGRAL));
					}
				} else {
					Message m = new Message();
					m.what = MSG_ADD_FAIL;
					m.obj = appId;
					sendMessage(m);
				}
				break;
			case MSG_ADD_FAIL:
				int id = (Integer) msg.obj;
				GoIntegralSharePreference pre = new GoIntegralSharePreference(
						context);
				String data = pre.getIntegralFail();
				// The failed id goes into the fail list and leaves the downloaded list, so this
				// receiver does not report that install again.
				pre.setIntegralFail(addRecord(data, id + ""));
				String downloadData = pre.getIntegralAlReadyDown();
				pre.setIntegralAlReadyDown(delRecordByPkgName(downloadData, id
						+ ""));
				Toast.makeText(context, "暂时未能获取到本应用的积分,但下次进入市场会自动尝试获取.",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Records are comma-terminated, and an entry equal to one already present is ignored. Adding
	 * "a:3" to "" gives "a:3,".
	 */
	private String addRecord(String source, String add) {
		// 检测该APP是否已经存在
		String[] data = stringAnalytical(source, ",");
		for (String str : data) {
			if (str.equals(add)) {
				return source;
			}
		}
		source += add + ",";
		return source;
	}

	/**
	 * Returns source unchanged when del is empty or absent; otherwise it rebuilds the list with
	 * every other entry followed by a comma.
	 */
	private String delRecord(String source, String del) {
		if (del == null || del.equals("")) {
			return source;
		}
		if (!source.contains(del)) {
			return source;
		}
		String[] data = stringAnalytical(source, ",");
		String res = "";
		for (String str : data) {
			if (str.equals(del)) {
				continue;
			}
			res += str + ",";
		}
		return res;
	}

	/**
	 * Returns the first entry containing pkgName, or "" when none does.
	 */
	private String findRecordByPkgName(String source, String pkgName) {
		String[] data = stringAnalytical(source, ",");
		for (String str : data) {
			if (str.contains(pkgName)) {
				return str;
			}
		}
		return "";
	}

	private String delRecordByPkgName(String source, String pkgName) {
		String itemStr = findRecordByPkgName(source, pkgName);
		return delRecord(source, itemStr);
	}

	/**
	 * Drops the one trailing separator that addRecord writes and splits on it, so "a:3,b:5," gives
	 * [a:3, b:5]. A string without the trailing separator, including "", yields an empty array.
	 */
	public static String[] stringAnalytical(String str, String char_) {
		String temp = "";
		if (str.endsWith(char_)) {
			temp = str.substring(0, str.length() - 1);
		}
		StringTokenizer tokenizer = new StringTokenizer(temp, char_);
		String[] tokens = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			tokens[i] = new String();
			tokens[i] = tokenizer.nextToken();
			i++;
		}
		return tokens;
	}
}
