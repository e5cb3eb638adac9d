/*
 * In-app browser for an ad url, shown as a translucent, dimmed dialog. A web view fills the screen
 * above a 40 dp bottom toolbar of back, forward, refresh, out and exit buttons, and a spinning
 * loading image sits in the center. The constructor builds the toolbar, loading image and
 * animations. show builds the web view and the layout and returns the dialog without calling its
 * show method. loadUrl and updateNavButtons both need the web view that show creates.
 */
package com.solretix.android.banner.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

class WebBrowserDialog
{
    String url;
    AdWebView webView;
    Context context;
    private View button;
    ImageView loadingView;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton exitButton;
    private ImageButton outButton;
    Handler handler;
    private float density;
    private Dialog dialog;
    private TranslateAnimation slideInAnimation;
    RotateAnimation spinAnimation;
    private AdWebViewSDK webViewListener;
    private RelativeLayout rootLayout;

    public WebBrowserDialog(Activity activity, Handler messageHandler, String pageUrl)
    {
        // density starts at 1 and is then replaced by the activity's value. Every 40 dp size below
        // scales with it, e.g. density 2 gives 80 px.
        density = 1.0F;
        webViewListener = new WebViewBridge(this);
        context = activity;
        handler = messageHandler;
        url = pageUrl;
        density = activity.getResources().getDisplayMetrics().density;
        // An IOException from the toolbar assets leaves both button and loadingView null, since
        // loadingView is built only afterwards.
        try
        {
            button = createBannerLayout();
            loadingView = createLoadingView();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // Type 1 is RELATIVE_TO_SELF, so the layout starts one full height of itself below its
        // place and slides up to it over 800 ms, slowing near the end.
        slideInAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
        slideInAnimation.setDuration(800L);
        slideInAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
        // Turns a full circle about the image's own center every 1500 ms; repeat count -1 is
        // INFINITE, so it loops until cleared.
        spinAnimation = new RotateAnimation(0.0F, 360F, 1, 0.5F, 1, 0.5F);
        spinAnimation.setDuration(1500L);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(-1);
    }

    private LinearLayout wrapButton(ImageButton imagebutton)
    {
        LinearLayout linearlayout = new LinearLayout(context);
        // Each button is a 40 dp square centered in a weight-1 cell, so the five buttons split the
        // toolbar width equally.
        imagebutton.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int)(40F * density), (int)(40F * density)));
        linearlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1, 1.0F));
        linearlayout.setGravity(17);
        linearlayout.addView(imagebutton);
        return linearlayout;
    }

    private BitmapDrawable loadAsset(String s)
        throws IOException
    {
        // Asset names are resolved under "winads/banner/"; a missing file throws an IOException up
        // to the constructor.
        s = "winads/banner/" + s;
        BitmapDrawable bitmapdrawable = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(s)));
        return bitmapdrawable;
    }

    final void updateNavButtons()
    {
        // Enabled state picks the normal or the "_off" image through each button's
        // StateListDrawable; call this after navigation changes, once show has created webView.
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
    }

    private ImageView createLoadingView()
        throws IOException
    {
        // Sets the field as well as returning it. The image stays GONE until show makes it visible
        // and starts the spin.
        loadingView = new ImageView(context);
        loadingView.setBackgroundDrawable(loadAsset("solretix_loading.png"));
        loadingView.setVisibility(8);
        return loadingView;
    }

    private AdWebView createWebView()
    {
        webView = new AdWebView(context, webViewListener);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -1, 1.0F);
        webView.setLayoutParams(layoutparams);
        return webView;
    }

    private View createBannerLayout()
        throws IOException
    {
        LinearLayout linearlayout = new LinearLayout(context);
        // Orientation 0 is horizontal and gravity 17 centers, so buttons appear left to right in
        // the order added.
        linearlayout.setOrientation(0);
        linearlayout.setGravity(17);
        linearlayout.setBackgroundDrawable(loadAsset("solretix_banner.png"));
        linearlayout.addView(createBackButton());
        linearlayout.addView(createForwardButton());
        linearlayout.addView(createRefreshButton());
        linearlayout.addView(createOutButton());
        linearlayout.addView(createExitButton());
        return linearlayout;
    }

    private LinearLayout createBackButton()
        throws IOException
    {
    	backButton = new ImageButton(context);
        StateListDrawable statelistdrawable = new StateListDrawable();
        // StateListDrawable takes the first matching entry: enabled shows the normal image, and
        // the empty state set matches everything else, i.e. disabled.
        statelistdrawable.addState(new int[] {
           android.R.attr.state_enabled
        }, loadAsset("solretix_preview.png"));
        statelistdrawable.addState(new int[0], loadAsset("solretix_preview_off.png"));
        backButton.setBackgroundDrawable(statelistdrawable);
        backButton.setOnClickListener(new BackClickListener(this));
        return wrapButton(backButton);
    }

    private LinearLayout createForwardButton()
        throws IOException
    {
    	forwardButton = new ImageButton(context);
        StateListDrawable statelistdrawable = new StateListDrawable();
        statelistdrawable.addState(new int[] {
           android.R.attr.state_enabled
        }, loadAsset("solretix_next.png"));
        statelistdrawable.addState(new int[0], loadAsset("solretix_next_off.png"));
        forwardButton.setBackgroundDrawable(statelistdrawable);
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        return wrapButton(forwardButton);
    }

    private LinearLayout createRefreshButton()
        throws IOException
    {
        refreshButton = new ImageButton(context);
        refreshButton.setBackgroundDrawable(loadAsset("solretix_refresh.png"));
        refreshButton.setOnClickListener(new ReloadClickListener(this));
        return wrapButton(refreshButton);
    }

    private LinearLayout createOutButton()
        throws IOException
    {
        outButton = new ImageButton(context);
        outButton.setBackgroundDrawable(loadAsset("solretix_out.png"));
        outButton.setOnClickListener(new ShareClickListener(this));
        return wrapButton(outButton);	
    }
    
    private LinearLayout createExitButton()
        throws IOException
    {
        exitButton = new ImageButton(context);
        exitButton.setBackgroundDrawable(loadAsset("solretix_exit.png"));
        exitButton.setOnClickListener(new BannerCloseClickListener(this));
        return wrapButton(exitButton);
    }

    public Dialog show()
    {
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
        // The web view's 40 dp bottom margin leaves room for the 40 dp toolbar aligned to the
        // bottom (rule 12). The loading image is centered (rule 13), and being added later, both
        // draw above the web view.
        rootLayout.addView(createWebView());
        ((android.widget.RelativeLayout.LayoutParams)webView.getLayoutParams()).bottomMargin = (int)(40F * density);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams((int)(40F * density), (int)(40F * density));
        layoutparams.addRule(13);
        rootLayout.addView(loadingView, layoutparams);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(spinAnimation);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-1, (int)(40F * density));
        layoutparams1.addRule(12);
        rootLayout.addView(button, layoutparams1);
        rootLayout.startAnimation(slideInAnimation);
        // Translucent no-title theme with no window background. Dim amount 0.5 goes with
        // FLAG_DIM_BEHIND, and the flags are assigned rather than OR-ed, so this is the only
        // window flag set here.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams layoutparams2 = dialog.getWindow().getAttributes();
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_InputMethod;
        layoutparams2.dimAmount = 0.5F;
        layoutparams2.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.setContentView(rootLayout);
        dialog.setOnDismissListener(new StopLoadingDismissListener(this));
        return dialog;
    }

    /**
     * webView is created in show, so this must follow show.
     */
    public void loadUrl(String s)
    {
        webView.loadUrl(s);
    }
}
