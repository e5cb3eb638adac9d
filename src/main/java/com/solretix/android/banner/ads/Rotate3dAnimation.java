/*
 * Animation that turns a view about the Y axis between two angles with a Camera, adding a depth
 * translation that grows or shrinks over time. The pivot is the centre of the screen, read from
 * the activity's display on every frame.
 */
package com.solretix.android.banner.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 自定义的3D视觉效果Aninamtion 
 * 1.继承Animation 
 * 2.实现initialize 初始化 
 * 3.实现applyTransform 核心 根据时间差处理Matrix 
 * 
 */
public class Rotate3dAnimation extends Animation {
	private float fromDegrees; // 起始旋转角度
	private float toDegrees; // 结束旋转角度
	private float centerX; // 旋转的X中心位置
	private float centerY; // 旋转的Y中心位置
	private float depth; // 旋转的深度
	private boolean reverse = false; // 为true时深度随时间增加，否则随时间减小
	private Camera camera; // 旋转中的Camera,用于显示透视效果
	private Activity activity;// 用于获取DisplayMetrics
	private DisplayMetrics metrics = null;// 获取当前屏幕的大小

	public Rotate3dAnimation(float fromDegrees, float toDegrees, 
			float centerX, float centerY, float depth, 
			Context context, boolean reverse) {
		this.reverse = reverse;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.metrics = new DisplayMetrics();
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation trans) {
		// 动画效果的核心，根据时间计算Transformation
		// 通过interpolatedTime来控制实际的旋转角度
		
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Halving by shift: a 1080 x 1920 screen pivots at 540, 960.
		final float centerX = metrics.widthPixels >> 1;
		final float centerY = metrics.heightPixels >> 1;
		
		// Linear blend, e.g. from 90 to 0 at interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		
		// camera is created in initialize, which the animation framework calls before any frame is
		// applied.
		final Camera camera = this.camera;
		
		final Matrix matrix = trans.getMatrix();
		
		//保存状态
		camera.save();
		
		//根据时间差来处理不同的阶段
		if(reverse){
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);//translate=v*t
		}else{
			camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pivot is moved to the origin before the camera's matrix and back after it, so the
		// turn happens about the screen centre and not the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		// 初始化，在构造函数之后，应用变形之前调用
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}

}
