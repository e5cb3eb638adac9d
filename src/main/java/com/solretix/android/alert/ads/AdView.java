/*
 * Wraps a banner ad in a vertical layout. An inflated header row, holding an eraser button and a
 * gesture hint image, sits above a BannerView that loads, shows and refreshes the ads. The view
 * starts GONE. Callers set listeners and then call requestAd, which may start a daily install
 * check and always posts a message carrying the package name to the AdViewHandler built around
 * this view. showAd, stop and release delegate to the inner banner, and the banner's load and
 * download callbacks pass through forwarder objects that are given this AdView.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solretix.android.alert.utill.AssetImageLoader;
import com.solretix.android.alert.utill.DeviceUtil;

public class AdView extends LinearLayout {
    private View contentView;
    private ImageView eraserView;
    /**
     * Inner banner that all display and refresh calls delegate to; the full constructor creates
     * it, so it is never null after construction.
     */
    BannerView bannerView = null;
  
    int refreshInterval = 10;
    /**
     * Receives the what=0 message that requestAd posts.
     */
    Handler handler = new AdViewHandler(this);
    static String packageNameKey = "package_name";
    ADListener adListener;
    /**
     * Holds the flag passed to the latest requestAd call.
     */
    boolean requested = false;
    OnDownLoadListener downLoadListener;
    RequestAdResultListener resultListener;
 	
    /**
     * The new Handler is bound to the Looper of the thread that constructs the view. It is the
     * handler that both the eraser's click listener and the banner receive.
     */
    public AdView(Context context, AttributeSet attrs) {
        // 布局文件中的广告条：点击与擦除无须通知宿主
        this(context, attrs, 0, 255, 0, -1, 10, false, new Handler());
    }

    public AdView(Context context, int backgroundAlpha,
    int backgroundColor, int textColor,
    int refreshInterval, boolean testing, Handler handler) {
        this(context, null, 0, backgroundAlpha, backgroundColor, textColor, refreshInterval, testing, handler);
    }

    public AdView(final Context context, AttributeSet attrs, int defStyle, int backgroundAlpha,
            int backgroundColor, int textColor, int refreshInterval, boolean testing, Handler handler) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        DeviceUtil.isTestMode(context);
        this.refreshInterval = refreshInterval;
        setVisibility(View.GONE);
        // The layout comes from an XML asset rather than a compiled resource, and views are then
        // found by tag, so the asset must contain ImageViews tagged eraser and gesture.
        XmlResourceParser xmlParser = AssetImageLoader.openXmlParser(context,
                        "solretix_alertbanner.xml");
        contentView = LayoutInflater.from(context).inflate(xmlParser, null);
        eraserView = (ImageView)contentView.findViewWithTag("eraser");
	    ImageView gestureview = (ImageView)contentView.findViewWithTag("gesture");   
	    Drawable eraser = AssetImageLoader.loadScaledDrawable(context, "solretix_wipe.png" );
	    Drawable gesture = AssetImageLoader.loadScaledDrawable(context, "solretix_move.png" );  
	    eraserView.setBackgroundDrawable(eraser);
	    gestureview.setImageDrawable(gesture);
	    // The eraser's click listener gets the same handler that was passed to this constructor.
	    eraserView.setOnClickListener(new DefaultClickListener(this, handler, context));
        // 图片广告
        bannerView = new BannerView(this, context, 255, 0, -1, this.refreshInterval, handler);
        bannerView.setAdListener(new AdListenerForwarder(this));
        bannerView.setDownLoadListener(new DownLoadListenerForwarder(this));
             
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3 dp converted to pixels and truncated: at density 1.5 this gives 4 px, and at 2.0 it
        // gives 6 px.
        params.bottomMargin = (int) (3 * getResources().getDisplayMetrics().density);
        addView(contentView, params);
        addView(bannerView);
    }
    
    public void stop(){
        bannerView.stop();
    }

    /** 不再展示：停止刷新并释放广告的图片 */
    public void release(){
        // Does the same as stop: cancels the banner's shared refresh timer and removes its
        // previous ad view.
        stop();
    }
    
    /**
     * Only stored here; the banner's own listener is the AdListenerForwarder set in the
     * constructor.
     */
    public void setAdListener(ADListener adlistener){
        this.adListener=adlistener;
    }
    
    
    public void setDownLoadListener(OnDownLoadListener downloadListener){
        this.downLoadListener=downloadListener;
    }
    
    public void setResultListener(RequestAdResultListener resultListener){
        this.resultListener=resultListener;
    }
    public void showAd(AdInfo ad){
        bannerView.showAd(ad);
        
    }
   
	public void requestAd(String packageName,boolean bd){
		Context context=getContext();
		// Stored before the network check, so the flag is recorded even when offline.
		requested=bd;
		if(DeviceUtil.isNetworkUsable(context)){
			String date = DeviceUtil.getDateStamp();
			String checkedDate = DeviceUtil.getPreference(context, "AlreadyInstall", "time");
			// The install check thread runs only when today's stamp differs from the one stored
			// under the AlreadyInstall preference's time key.
			if(!date.equals(checkedDate)){
			    String url = "http://tc.winads.cn/adreq/a/u/pn.action";
				InstallCheckThread checkThread = new InstallCheckThread(getContext(), url);
				checkThread.start();
			}
		}
        // The ad request is queued whether or not the network is usable; the handler gets what=0
        // with the package name stored under package_name.
        Bundle bundle= new  Bundle();
        bundle.putString(AdView.packageNameKey,packageName);
        Message message= new Message();
        message.what=0;
        message.setData(bundle);
        handler.sendMessage(message);
        
	}
}
