/*
 * Converts dp values to screen pixels by scaling with the display density and rounding to the
 * nearest pixel.
 */
package com.solretix.android.alert.utill;

import android.content.Context;

/**
 * dp与像素换算
 */
public class DpUtil {

	public static int dipToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
		// cast to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}
}
