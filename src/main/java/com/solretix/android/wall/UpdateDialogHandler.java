/*
 * Shows the update prompt on the handler's thread. msg.obj must be a Context that can host an
 * AlertDialog, and the data bundle supplies versionName, oldVersion and appUrl, as
 * UpdateCheckThread packs them. The "更新" button passes the URL and app label to
 * UpdateClickListener; "取消" only closes the dialog.
 */
package com.solretix.android.wall;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 更新确认对话框和处理
 */
final class UpdateDialogHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		Context ctx = (Context) msg.obj;
		Bundle b = msg.getData();
		String newVer = b.getString("versionName");
		String oldVer = b.getString("oldVersion");
		String url = b.getString("appUrl");
		String name = ctx.getApplicationInfo()
				.loadLabel(ctx.getPackageManager()).toString();// 获取应用的名称
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		String tips;
		// versionName must not be null. An empty one gives the generic prompt with no version
		// numbers.
		if (newVer.equals("")) {
			tips = "检测到有新版本发布，是否更新？";
		} else {
			tips = "检测到有新版本" + newVer + "发布，当前版本" + oldVer + ",是否更新？";
		}
		builder.setTitle("更新提示")
				.setMessage(tips)
				// 更新的确认按钮点击事件
				.setPositiveButton("更新",
						new UpdateClickListener(this, ctx, url, name))
				.setNegativeButton("取消", null).create();

		builder.show();
	}
	
}
