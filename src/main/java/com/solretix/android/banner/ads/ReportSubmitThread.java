/*
 * Background thread that first stamps the submit time. It then appends each show record to
 * showParam as id#count followed by a comma and submits the text through the owner's AdView as a
 * SHOW report with "1". With no records, only the time is stamped.
 */
package com.solretix.android.banner.ads;

import android.content.Context;

import com.solretix.android.banner.parameter.SubmitType;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;

/**
 * Reports the show records, "url#content,...", and stamps the report time.
 */
class ReportSubmitThread extends Thread {
	final AdRequestThread owner;
	final Context context;
	final ArrayList<ConfigBean> records;
	final StringBuffer showParam;

	ReportSubmitThread(AdRequestThread owner, Context context, ArrayList<ConfigBean> records, StringBuffer showParam) {
		this.owner = owner;
		this.context = context;
		this.records = records;
		this.showParam = showParam;
	}

	@Override
	public void run() {
		// The time, in milliseconds, is stored before any sending and whether or not records
		// exist.
		Utilities.putLong(context, "submitData", "submitTime", System.currentTimeMillis());
		if (records.size() > 0) {
			for (ConfigBean record : records) {
				// Records (A, 3) and (B, 1) append "A#3,B#1,", trailing comma included; anything
				// already in showParam stays in front.
				showParam.append(record.getUrl() + "#" + record.getContent()).append(",");
			}
			owner.adView.submitAdInfo(context, "1", showParam.toString(), SubmitType.SHOW.getValue());
		}
	}
}
