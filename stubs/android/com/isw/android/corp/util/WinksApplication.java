/*
 * Stand-in for the "isw" SDK's WinksApplication (com.isw.android.corp.util), an outside SDK that
 * cannot be had: started by the weather app's main screen, it does nothing here.
 */
package com.isw.android.corp.util;

import android.content.Context;

public class WinksApplication {

	public static void onCreate(Context context) {
	}
}
