/*
 * Shows a web page in a full-screen translucent dialog. The page fills the screen above a 40 dp
 * bottom toolbar with back, forward, refresh, out and exit buttons, and a spinning loading image
 * sits over the page's centre. The constructor reads the display density and builds the toolbar
 * and loading image from asset bitmaps. createDialog must run next, because it creates the web
 * view that loadUrl and updateButtons use. Button clicks, web view events and dismissal go to
 * listener objects that each hold a reference back to this instance and read its package-visible
 * fields.
 */
package com.solretix.android.wall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

class BrowserDialog
{
	Context context;
	Handler handler;
	String url;
	/**
	 * Display density scale; each 40F * density below turns 40 dp into pixels, e.g. 80 px at
	 * density 2.0.
	 */
	private float density = 1;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private ImageButton refreshButton;
	private ImageButton outButton;
	private ImageButton exitButton;
	private RelativeLayout container;
	AdWebView webView;
	ImageView loadingView;
	private View bannerView;
	RotateAnimation loadingAnimation;
	private TranslateAnimation slideInAnimation;
	/**
	 * Created with a reference to this instance and handed to the web view in createWebView.
	 */
	private AdWebViewSDK webViewListener = new WebAdCallback(this);
	
	private Dialog dialog;
	
	public BrowserDialog(Activity activity, Handler handler, String url) {
		context = activity;
		this.handler = handler;
		this.url = url;
		density = activity.getResources().getDisplayMetrics().density;
		// If an asset fails to open, the exception is only printed, and the view being built and
		// any view after it stay unset.
		try {
			bannerView = createBannerView();
			loadingView = createLoadingView();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		// Type 1 is RELATIVE_TO_SELF. The container moves from one full height below its place (Y
		// 1.0) up to its place (Y 0.0) over 800 ms, slowing near the end.
		slideInAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
		slideInAnimation.setDuration(800L);
		slideInAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
		// Turns one full circle about the image's own centre (0.5, 0.5 relative to self) every
		// 1500 ms at constant speed; a repeat count of -1 is INFINITE, so it spins until cleared.
		loadingAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
		loadingAnimation.setDuration(1500L);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(-1);
	}
	
	/**
	 * Fixes each button at 40 by 40 dp inside a wrapper that takes an equal weight-1 share of the
	 * toolbar and centres it (gravity 17 is CENTER); with five buttons each wrapper gets a fifth
	 * of the width.
	 */
	private LinearLayout wrapInLayout(ImageButton button) {
		LinearLayout linearLayout = new LinearLayout(context);
		button.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int)(40F * density), (int)(40F * density)));
		linearLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1, 1.0F));
		linearLayout.setGravity(17);
		linearLayout.addView(button);
		return linearLayout;
	}

	/**
	 * Decodes a PNG from the wall asset folder into a drawable; a missing file throws IOException,
	 * which the constructor catches.
	 */
	private BitmapDrawable loadDrawable(String name) throws IOException {
		return new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open("winads/wall/" + name)));
	}

	/**
	 * Greys out back and forward when the page history has nothing in that direction; webView is
	 * only set once createDialog has run.
	 */
	final void updateButtons() {
		previousButton.setEnabled(webView.canGoBack());
		nextButton.setEnabled(webView.canGoForward());
	}

	/**
	 * Starts hidden; createDialog shows it and starts the spin.
	 */
	private ImageView createLoadingView() throws IOException {
		loadingView = new ImageView(context);
		loadingView.setBackgroundDrawable(loadDrawable("solretix_loading.png"));
		loadingView.setVisibility(View.GONE);
		return loadingView;
	}

	private AdWebView createWebView() {
		webView = new AdWebView(context, webViewListener);
		webView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1, 1.0F));
		return webView;
	}

	/**
	 * Orientation 0 is horizontal, so the buttons appear left to right in the order they are added
	 * here.
	 */
	private View createBannerView() throws IOException {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(0);
		linearLayout.setGravity(17);
		linearLayout.setBackgroundDrawable(loadDrawable("solretix_banner.png"));
		linearLayout.addView(createPreviewButton());
		linearLayout.addView(createNextButton());
		linearLayout.addView(createRefreshButton());
		linearLayout.addView(createOutButton());
		linearLayout.addView(createExitButton());
		return linearLayout;
	}
	
	/**
	 * A StateListDrawable uses the first state that matches, so the enabled image must be added
	 * before the empty state set, which matches any state and supplies the _off image.
	 */
	private LinearLayout createPreviewButton() throws IOException {
		previousButton = new ImageButton(context);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, loadDrawable("solretix_preview.png"));
		stateListDrawable.addState(new int[0], loadDrawable("solretix_preview_off.png"));
		previousButton.setBackgroundDrawable(stateListDrawable);
		previousButton.setOnClickListener(new BackClickListener(this));
		return wrapInLayout(previousButton);
	}

	/**
	 * Same two-image background as the back button, so updateButtons can grey it out too.
	 */
	private LinearLayout createNextButton() throws IOException {
		nextButton = new ImageButton(context);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, loadDrawable("solretix_next.png"));
		stateListDrawable.addState(new int[0], loadDrawable("solretix_next_off.png"));
		nextButton.setBackgroundDrawable(stateListDrawable);
		nextButton.setOnClickListener(new ForwardClickListener(this));
		return wrapInLayout(nextButton);
	}

	/**
	 * Refresh, out and exit use a single image, since updateButtons never toggles them.
	 */
	private LinearLayout createRefreshButton() throws IOException {
		refreshButton = new ImageButton(context);
		refreshButton.setBackgroundDrawable(loadDrawable("solretix_refresh.png"));
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		return wrapInLayout(refreshButton);
	}

	private LinearLayout createOutButton() throws IOException {
		outButton = new ImageButton(context);
		outButton.setBackgroundDrawable(loadDrawable("solretix_out.png"));
		outButton.setOnClickListener(new OutClickListener(this));
		return wrapInLayout(outButton);
	}

	private LinearLayout createExitButton() throws IOException {
		exitButton = new ImageButton(context);
		exitButton.setBackgroundDrawable(loadDrawable("solretix_exit.png"));
		exitButton.setOnClickListener(new DismissClickListener(this));
		return wrapInLayout(exitButton);
	}

	/**
	 * Call once per instance: it creates the web view and puts the loadingView and bannerView
	 * built in the constructor into a new container, and a view can have only one parent.
	 */
	public Dialog createDialog() {
		container = new RelativeLayout(context);
		container.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
		container.addView(createWebView());
		((android.widget.RelativeLayout.LayoutParams)webView.getLayoutParams()).bottomMargin = (int)(40F * density);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams((int)(40F * density), (int)(40F * density));
		// Rule 13 is CENTER_IN_PARENT, placing the 40 dp loading image over the middle of the
		// page.
		lp.addRule(13);
		container.addView(loadingView, lp);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);
		lp = new android.widget.RelativeLayout.LayoutParams(-1, (int)(40F * density));
		// Rule 12 is ALIGN_PARENT_BOTTOM, pinning the full-width 40 dp toolbar to the bottom edge.
		lp.addRule(12);
		container.addView(bannerView, lp);
		container.startAnimation(slideInAnimation);
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// params is the window's own attribute object, and the edits below are read when the
		// dialog is shown.
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;		
		params.dimAmount = 0.5F;
		// Flag 2 is FLAG_DIM_BEHIND, so the screen behind is darkened by dimAmount 0.5; assigning
		// the field replaces any flags set earlier.
		params.flags = 2;
		dialog.setContentView(container);
		dialog.setOnDismissListener(new BrowserDialogDismissListener(this));
		return dialog;
	}
	
	/**
	 * Needs createDialog first, because webView is null until then.
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
