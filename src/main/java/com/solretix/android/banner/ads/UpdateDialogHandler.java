package com.solretix.android.banner.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UpdateDialogHandler extends Handler {
	public void handleMessage(Message m) {
		final Context context = (Context) m.obj;
		Bundle b = m.getData();
		String versionName = b.getString("versionName");
		String oldVersion = b.getString("oldVersion");
		final String appUrl = b.getString("appUrl");
		String appName = context.getApplicationInfo().loadLabel(
				context.getPackageManager()).toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		String alertMsg = "";
		if (versionName.equals(""))
			alertMsg = "检测到有新版本发布，是否更新？";
		else
			alertMsg = "检测到有新版本" + versionName + "发布，当前版本" + oldVersion + ",是否更新？";

		builder.setTitle("更新提示").setMessage(alertMsg)
				.setPositiveButton("更新", new UpdateConfirmListener(this, context, appUrl, appName))
				.setNegativeButton("取消", null).create();

		builder.show();
	}
}
