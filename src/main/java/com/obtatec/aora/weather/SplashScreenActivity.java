/*
 * Shows the splash layout without a title bar. After SPLASH_TIME milliseconds it starts
 * MainActivity and finishes itself. onDestroy removes the pending post, so leaving early does not
 * open the main screen later.
 */
package com.obtatec.aora.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * The launcher: shows the splash screen for a moment, then opens the main screen.
 */
public class SplashScreenActivity extends Activity {
	private static final long SPLASH_TIME = 2000;

	private Handler handler = new Handler();

	private Runnable startMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		handler.postDelayed(startMain, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(startMain);
		super.onDestroy();
	}
}
