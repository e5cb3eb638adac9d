/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees while shifting it along the
 * camera's z axis by up to depth. The rotation centre is the middle of the screen, not the stored
 * pivots. The Camera is created in initialize, which the animation framework calls before
 * applyTransformation.
 */
package com.solretix.android.alert.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	private Activity activity;
	private float fromDegrees;
	private float toDegrees;
	private float pivotX;
	private float pivotY;
	private float depth;
	private boolean reverse = false;
	private Camera camera;
	private DisplayMetrics metrics = null;
	
	public FlipAnimation(float fromDeg, float toDeg, float pivotX, float pivotY, float depth, Context ctx,boolean reverse) {
		this.reverse=reverse;
		this.fromDegrees = fromDeg;
		this.toDegrees = toDeg;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		// A context that is not an Activity makes this cast throw.
		this.activity = (Activity)ctx;
		metrics = new DisplayMetrics();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Half the screen size; for example, a width of 1080 gives 540.
		float cx = (metrics.widthPixels) >> 1;
		float cy = (metrics.heightPixels) >> 1;

		// Linear in interpolated time: from 0 to 90 at 0.5 gives 45 degrees.
		float degrees = this.fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;

		Camera mCamera = this.camera;
		final Matrix matrix = transformation.getMatrix();

		mCamera.save();
		
		// Without reverse the z offset shrinks from depth to 0; with reverse it grows from 0 to
		// depth.
		if(reverse){
			mCamera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
		} else{
			mCamera.translate(0.0F, 0.0F, this.depth * (1.0F-interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Shifting before and after the camera matrix makes the rotation happen about (cx, cy)
		// instead of the origin.
		matrix.preTranslate(-cx, -cy);
		matrix.postTranslate(cx, cy);

	}

}
