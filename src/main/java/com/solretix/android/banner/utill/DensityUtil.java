/*
 * Converts dp to pixels with the display density, rounding to nearest: 2 dp at density 1.5 gives
 * 3.
 */
package com.solretix.android.banner.utill;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转为像素
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
