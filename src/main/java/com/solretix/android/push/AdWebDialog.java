/*
 * Builds a full-screen translucent dialog with a web view above a 40dp bar of back, forward,
 * reload, share and exit buttons. The constructor loads the bar and spinner images from assets and
 * prepares the slide-in and spin animations. createDialog then creates the web view, stacks it
 * with the centered spinner and the bar in a RelativeLayout, and wraps that in a dimmed Dialog.
 * Clicks, web view events and dismissal go to helper objects that are handed this instance, and
 * updateNavButtons enables back and forward according to the page history.
 */
package com.solretix.android.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solretix.android.banner.ads.AdWebViewSDK;

import java.io.IOException;

/**
 * Dialog showing a web view with a navigation bar
 *
 */
class AdWebDialog {
	
	/**
	 * An asset read failure is only printed and construction goes on; if the bar fails, the
	 * loading view is never created either.
	 */
	public AdWebDialog(Activity activity, Handler handler, String url) {  
		super();
		this.context = activity;
		this.handler = handler;
		this.url = url;
		
		density = context.getResources().getDisplayMetrics().density;
		try {
			buttonBar = createButtonBar();
			loadingView = createLoadingView();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Moves the content up from one full own height below its place to its place, e.g. a
		// 1000px layout starts 1000px lower, slowing down over 800ms.
		slideInAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0
			);
		slideInAnimation.setDuration(800);
		slideInAnimation.setInterpolator(
				AnimationUtils.loadInterpolator(
						context, 
						android.R.anim.decelerate_interpolator
					)
				);
		// Turns the spinner a full circle about its center every 1500ms at a steady speed,
		// repeating indefinitely.
		spinAnimation = new RotateAnimation(
				0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(1500);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Fixes the button at 40dp square (80x80px at density 2) and centers it in a weight-1 cell, so
	 * the five cells split the bar width equally.
	 */
	private LinearLayout wrapButton(final ImageButton button) {
		LinearLayout layout = new LinearLayout(context);
		button.setLayoutParams(
				new LinearLayout.LayoutParams(
						(int)(40 * density),
						(int)(40 * density)
					)
				);
		layout.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT,
						1f
					)
				);
		layout.setGravity(Gravity.CENTER);
		layout.addView(button);
		return layout;
	}
	
	/**
	 * A missing asset makes open throw IOException, which the builder methods pass up to the
	 * constructor.
	 */
	private BitmapDrawable loadAsset(String assetPath) throws IOException{
		assetPath = "winads/push/" + assetPath;
		return new BitmapDrawable(
				BitmapFactory.decodeStream(
						context.getAssets().open(assetPath)
						)
				);
	}

	private RelativeLayout layout;
	private View buttonBar;
	Context context;
	private ImageButton backButton;
	private ImageButton nextButton;
	private ImageButton refreshButton;
	private ImageButton outButton;
	private ImageButton exitButton;
	private Dialog dialog;
	private float density = 1.0f;
	/**
	 * Field initializers run before the constructor body, so the bridge receives this instance
	 * while context and url are still unset.
	 */
	private AdWebViewSDK webViewCallback = new WebViewBridge(this);
	ImageView loadingView;
	RotateAnimation spinAnimation;
	Handler handler;
	AdWebView webView;
	String url;
	private TranslateAnimation slideInAnimation;

	/**
	 * Needs webView, which exists only after createDialog; the state-list backgrounds then switch
	 * each button between its on and off image.
	 */
	final void updateNavButtons(){
		backButton.setEnabled(
				webView.canGoBack()
				);
		nextButton.setEnabled(
				webView.canGoForward()
				);
	}
	
	private ImageView createLoadingView() throws IOException{
		this.loadingView = new ImageView(context);
		this.loadingView.setBackgroundDrawable(
				loadAsset("solretix_loading.png")
				);
		this.loadingView.setVisibility(View.GONE);
		return this.loadingView;
	}
	private AdWebView createWebView() {
		this.webView = new AdWebView(context, webViewCallback);
		this.webView.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT,
						1f
						)
				);
		return this.webView;
	}
	
	/**
	 * The addView order is the left-to-right order of the buttons.
	 */
	private View createButtonBar() throws IOException {
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setBackgroundDrawable(
				loadAsset("solretix_banner.png"));
		buttonLayout.addView(createBackButton());
		buttonLayout.addView(createNextButton());
		buttonLayout.addView(createRefreshButton());
		buttonLayout.addView(createOutButton());
		buttonLayout.addView(createExitButton());
		return buttonLayout;

	}

	private LinearLayout createBackButton() throws IOException {
		backButton = new ImageButton(context);
		// A state list uses the first entry whose states all hold, so the enabled image must come
		// before the empty set, which matches anything and so serves the disabled button.
		StateListDrawable slDrawable = new StateListDrawable();
		slDrawable.addState(
				new int[] { android.R.attr.state_enabled },
				loadAsset("solretix_preview.png"));
		slDrawable.addState(
				new int[] {},
				loadAsset("solretix_preview_off.png"));
		this.backButton.setBackgroundDrawable(
				slDrawable);
		backButton.setOnClickListener(
				new BackClickListener(this)
		);
		return wrapButton(backButton);
	}
	
	private LinearLayout createNextButton() throws IOException {
		nextButton = new ImageButton(context);
		StateListDrawable slDrawable = new StateListDrawable();
		slDrawable.addState(
				new int[] { android.R.attr.state_enabled },
				loadAsset("solretix_next.png"));
		slDrawable.addState(new int[] {}, loadAsset("solretix_next_off.png"));
		nextButton.setBackgroundDrawable(
				slDrawable);
		nextButton.setOnClickListener(
				new ForwardClickListener(this));
		return wrapButton(nextButton);
	}
	
	private LinearLayout createRefreshButton() throws IOException {
		refreshButton = new ImageButton(context);
		refreshButton.setBackgroundDrawable(
				loadAsset("solretix_refresh.png"));
		refreshButton.setOnClickListener(new ReloadClickListener(this));
		return wrapButton(refreshButton);
	}

	private LinearLayout createOutButton() throws IOException {
		outButton = new ImageButton(context);
		outButton .setBackgroundDrawable(loadAsset("solretix_out.png"));
		outButton.setOnClickListener(new ShareClickListener(this));
		return wrapButton(outButton);
	}

	private LinearLayout createExitButton() throws IOException {
		exitButton = new ImageButton(context);
		exitButton.setBackgroundDrawable(loadAsset("solretix_exit.png"));
		exitButton.setOnClickListener(new MessageClickListener(this));
		return wrapButton(exitButton);
	}

	/**
	 * Call once per instance: buttonBar and loadingView are built only in the constructor, and a
	 * view that already has a parent cannot be added to the new layout.
	 */
	@SuppressWarnings("deprecation")
	public Dialog createDialog() {
		layout = new RelativeLayout(context);
		layout.setLayoutParams(
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT
				)
			);
		layout.addView(createWebView());
		
		// Adding the web view to the RelativeLayout gave it RelativeLayout params, which is why
		// the cast holds; the 40dp bottom margin keeps the page clear of the 40dp bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		params.bottomMargin = (int)(40* density);

		// Added after the web view, so the 40dp spinner draws on top of the page center.
		params = new RelativeLayout.LayoutParams(
				(int)(40 * density),
				(int)(40 * density)
			);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(loadingView,params);
		
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(spinAnimation);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int)(40 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(buttonBar, params);
		layout.startAnimation(slideInAnimation);
		
		dialog = new Dialog(
				context,
				android.R.style.Theme_Translucent_NoTitleBar
			);
		// A null window background lets the translucent theme show the activity behind it, dimmed
		// by half; assigning flags replaces every window flag with FLAG_DIM_BEHIND alone.
		WindowManager.LayoutParams winLayoutParams = dialog.getWindow()
				.getAttributes();
		this.dialog.getWindow().setBackgroundDrawable(null);
		this.dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
		winLayoutParams.dimAmount = 0.5f;
		winLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new LoadingDismissListener(this));

		return dialog;
	}

	/**
	 * Requires createDialog first, since webView is null before it.
	 */
	public void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

}
