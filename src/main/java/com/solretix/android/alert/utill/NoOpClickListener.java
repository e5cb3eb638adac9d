package com.solretix.android.alert.utill;

import android.content.DialogInterface;

/**
 * 关闭弹窗监听器
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	/**
	 * 点击后不做额外处理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
