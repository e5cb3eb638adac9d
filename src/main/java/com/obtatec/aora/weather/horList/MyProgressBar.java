/*
 * An ImageView that starts and clears a rotation animation from R.anim.refresh_loading. Each
 * startRotate loads a new Animation that replaces any running one.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obtatec.aora.weather.R;

/**
 * The refresh button of the main screen; it spins while the weather loads.
 */
public class MyProgressBar extends ImageView {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRotate() {
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.refresh_loading));
	}

	public void stopRotate() {
		clearAnimation();
	}
}
