/*
 * A layout container that starts several background jobs as soon as it is constructed. If the
 * network is up, it uploads device information, and it records the first connection once when no
 * first date is stored yet. It then starts a thread running an AdMetaLoader to fetch ad data. The
 * shared appContext and uiHandler are static, so the last Adview built sets them for every
 * instance. The click target is looked up by name only after inflation finishes.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solretix.android.adwall.util.DeviceInfo;

import java.util.ArrayList;

/**
 * 
 * <p>
 * <b>Description: 广告拉取及展现容器</b><br>
 * </p>
 */

public class Adview extends LinearLayout {

	public static boolean enabled = true;
	protected static boolean debugMode = false;
	/**
	 * Static, so each new Adview replaces the reference to the previous loader thread without
	 * stopping it.
	 */
	private static Thread adThread;
	static Context appContext;
	private Resources resources;

	boolean visible = true;
	String firstPageAnswer = null;
	String lastRequestDate;
	boolean loading = false;
	private int gifViewId;
	String adTitle = "";
	boolean loaded;
	ArrayList adList = new ArrayList();
	private static Handler uiHandler;
	/**
	 * This thread is created for every Adview, but the constructor starts it only when no first
	 * date has been recorded.
	 */
	Thread keepFirstThread = new UploadInfoThread(this);
	Runnable adRunnable = new AdMetaLoader(this);
	View.OnClickListener clickListener = new AdwallClickListener(this);

	private View gifView;

	public Adview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The Handler binds to the looper of the thread that builds the first Adview, normally the
		// UI thread, and is then reused.
		if (uiHandler == null) {
			uiHandler = new Handler();
		}		
		visible = true;
		appContext = context;		
		//检测测试模式
		DeviceInfo.checkTestMode(appContext);
		resources = context.getResources();
		String packName = context.getPackageName();
		// The view is found by resource name at runtime, so the host layout must define an id
		// called gifView, or onFinishInflate gets null.
		gifViewId = resources.getIdentifier("gifView", "id",
				packName);
		//上传设备信息
        if(DeviceInfo.isNetworkConnected(getContext())){
			byte[] buf = AdRequestBuilder.buildDeviceInfo(appContext);
	        new DeviceInfoUploadThread(getContext(), "http://adserver.example/adreq/a/u/pn.action", buf).start();
        }
		//尚未记录首次联网时间时上传
		if (DeviceInfo.isNetworkConnected(appContext)) {
			String firstDate =DeviceInfo.getPref(appContext, "keepFirst", "firstDate");
			// An empty preference means no first date is stored yet, so the keep-first upload runs
			// at most once per Adview.
			if ("".equals(firstDate)) {
				keepFirstThread.start();
			}
		}
		//启动线程拉取数据
		adThread= new Thread(adRunnable);		
		// The loader starts before inflation completes, so AdMetaLoader cannot rely on gifView
		// already being set.
		adThread.start();
	} 

	@Override
	protected void onFinishInflate() {
		// Needs a child with the gifView id; otherwise setOnClickListener throws
		// NullPointerException.
		gifView = findViewById(gifViewId);
		gifView.setOnClickListener(clickListener);
	}
}
