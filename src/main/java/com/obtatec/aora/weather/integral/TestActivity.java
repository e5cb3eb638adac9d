/*
 * Shows the integral app list with a header holding the user's point balance. onCreate starts a
 * thread running initData, which resends any stored failure list through retrySendIntegralApp,
 * fetches the balance by device id and the first page of items, and then posts to topicHandler.
 * Messages arrive in the order LIST_LOADING, an optional SERVICE_ERROR, then LIST_INIT, so the
 * progress dialog covers the fetch and initLayout reads gamesInfo and gamesItems only after they
 * are set. Later messages refresh the adapter or append pages. A broadcast receiver and the result
 * of the use-integral screen update the header.
 */
package com.obtatec.aora.weather.integral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.obtatec.aora.weather.R;

import java.util.ArrayList;
import java.util.Vector;

public class TestActivity extends Activity {
	
	private String[] gamesInfo;
	public static final boolean isHaveIntegra = true;
	private Vector<GoAppItem> gamesItems;
	GoIntegralAdapter adapter;
	GoApkDataMode dataMode;
	
	RelativeLayout main;
	GoIntegralHeaderView integralHeaderView;
	/**
	 * The first page starts at index 0 and asks for 20 items.
	 */
	protected static final int INDEX_INIT_START = 0;
	protected static final int INDEX_SIZE = 20;
	protected ProgressDialog pd;
	
	RefreshIntegralReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_main);
		dataMode = new GoApkDataMode(this);
		
		// initData makes blocking data calls, so it runs off the UI thread and reaches views only
		// through topicHandler. It takes its own reference, as onDestroy clears the field.
		final GoApkDataMode mode = dataMode;
		Thread t = new Thread(new Runnable() {
			
			public void run() {
				initData(mode);
				
			}
		});
		t.start();
		
		// Setting main after the thread starts works because topicHandler was created on the main
		// thread, so LIST_INIT is handled only after onCreate returns.
		main = (RelativeLayout)findViewById(R.id.main);
		
		// Paired with unRegReceiver in onDestroy.
		regReceiver();
	}

	private LinearLayout initLayout(){
		LinearLayout glayout = new LinearLayout(this);
		glayout.setOrientation(LinearLayout.VERTICAL);
		ListView lv = new ListView(this);
		lv.setDivider(null);
		lv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		

		integralHeaderView = new GoIntegralHeaderView(this);
		// gamesInfo[1] is the point value shown in the header. When gamesInfo is null, the
		// integral stored in preferences is shown instead; an empty answer (204) leaves the header
		// with the stored integral it starts with.
		if(gamesInfo != null){
			
			if(!TextUtils.isEmpty(gamesInfo[1])){
				integralHeaderView.setIntegralPoint(gamesInfo[1]);
			}
		}else{
			if(gamesInfo != null && gamesInfo[1] != null){
				
			}else{
				GoIntegralSharePreference sp = new GoIntegralSharePreference(this);
				int integral = sp.getIntegral();
				integralHeaderView.setIntegralPoint(String.valueOf(integral));
			}
		}
		// The header is added with no data object and as not selectable.
		lv.addHeaderView(integralHeaderView, null, false);

		
		if(adapter != null){
			adapter.release();
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The adapter receives the same gamesItems vector that ADD_DATA appends to, plus
		// topicHandler and a default bitmap decoded as RGB_565.
		adapter =  new GoIntegralAdapter(this, gamesItems, GoApkDataMode.INTERFACE_INTEGRAL_LIST,
										topicHandler, BitmapFactory.decodeResource(getResources(), R.drawable.icon_default, options) );
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
	        }
		});
		
		glayout.addView(lv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		GoLogUtil.e("initLayout="+ glayout);
		return glayout;
	}

	private void initData(GoApkDataMode dataMode) {
		// Sent first so the dialog shows while the blocking calls below run.
		topicHandler.sendEmptyMessage(GoApkDataMode.HANDLER_TYPE_LIST_LOADING);
		retrySendIntegralApp(this);
		ITelephoneManager tm = TelephoneManagerFactor.getInstance(this).create();
		gamesInfo = dataMode.getIntegralByIMEI(tm.getDeviceId());		
		
		// Releases the icons of any earlier list before the reload replaces it.
		if(gamesItems != null){
			for(GoAppItem item : gamesItems){
				item.setIcon(null);
				item.release();
			}
			gamesItems = null;
		}
		// Icon loads report through topicHandler with HANDLER_TYPE_LIST_ICON_REFRESH0, which makes
		// handleMessage call notifyDataSetChanged.
		gamesItems = dataMode.getIntegralList(INDEX_INIT_START, INDEX_SIZE, topicHandler, GoApkDataMode.HANDLER_TYPE_LIST_ICON_REFRESH0);
		
		// A null list becomes an empty one so initLayout still builds the view; SERVICE_ERROR is
		// queued ahead of LIST_INIT, so the dialog is dismissed and the toast is shown first.
		if(gamesItems == null){
			gamesItems = new Vector<GoAppItem>();
			topicHandler.sendEmptyMessage(GoApkDataMode.HANDLER_TYPE_SERVICE_ERROR);
		}
		
		topicHandler.sendEmptyMessage(GoApkDataMode.HANDLER_TYPE_LIST_INIT);			
		
	}
	
	
	/**
	 * The preference holds a comma-terminated failure list. The trailing comma is cut ("a,b,"
	 * becomes "a,b") and the list is sent with the device id. It is cleared only when the answer
	 * is non-null and its first two elements are non-empty; otherwise the next call sends it
	 * again.
	 */
	public static void retrySendIntegralApp(Context context){
		ITelephoneManager tm = TelephoneManagerFactor.getInstance(context).create();
		
		GoIntegralSharePreference pre = new GoIntegralSharePreference(context);
		String integralFailErro = pre.getIntegralFail();
		
		if(integralFailErro != null && integralFailErro.length() > 0){
			if(integralFailErro.endsWith(",")){
				integralFailErro = integralFailErro.substring(0, integralFailErro.length() - 1);
			}
			GoApkDataMode dataMode = new GoApkDataMode(context);
			String[] integralFail = dataMode.integralFirstOpen(tm.getDeviceId(), integralFailErro);
			if(integralFail != null && integralFail[0].length() > 0 && integralFail[1].length() > 0 ){
				pre.setIntegralFail("");
			}
		}
		
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// Only a successful return from the use-integral request counts. The INTEGRAL extra, 0 if
		// absent, is both shown and saved, so later reads from preferences agree with the header.
		if( GoIntegralHeaderView.REQUEST_USE_INTEGRAL == requestCode && Activity.RESULT_OK == resultCode ){
			int integral = data.getIntExtra("INTEGRAL", 0);		
			integralHeaderView.setIntegralPoint( String.valueOf( integral) );
			GoIntegralSharePreference sp = new GoIntegralSharePreference(this);
			sp.saveIntegral(integral);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    protected void regReceiver(){
    	receiver = new RefreshIntegralReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(GoIntegralReceiver.BROCAST_REFRESH_INTEGRAL);
    	registerReceiver(receiver, filter);
    }
    
    protected void unRegReceiver(){
    	unregisterReceiver(receiver);
    }
    
	@Override
	protected void onDestroy() {
		unRegReceiver();
		// The adapter, which holds the same vector, is released first; then the items are released
		// and the vector is cleared.
		if(adapter != null){
			adapter.release();
			adapter = null;
		}
		dataMode = null;
		if(gamesItems != null){
			if(!gamesItems.isEmpty()){
				for(GoAppItem item : gamesItems){
					if(item != null) item.release();
				}				
			}
			gamesItems.clear();
		}
		
		super.onDestroy();
	}


	/**
	 * Reads the integral from preferences, not from the intent; the null check covers a broadcast
	 * that arrives before initLayout has built the header.
	 */
	protected class RefreshIntegralReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GoIntegralSharePreference sp = new GoIntegralSharePreference(context);		
			int currIntegral = sp.getIntegral();
			if(integralHeaderView != null)
			integralHeaderView.setIntegralPoint( String.valueOf(currIntegral) );
		}
	}
	/**
	 * Created on the main thread, so every case below runs there and may touch views.
	 */
	private Handler topicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GoApkDataMode.HANDLER_TYPE_LIST_ICON_REFRESH0:
				if (null != adapter) adapter.notifyDataSetChanged();
				break;
			case GoApkDataMode.HANDLER_TYPE_LIST_LOADING:
				
				// Any earlier dialog is dismissed and dropped before a new non-cancelable one is
				// shown, so only one is open at a time.
				if(null != pd){
					if(pd.isShowing()) pd.dismiss();
					pd = null;
				}
				pd = new ProgressDialog(TestActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getResources().getString(R.string.loading));
				pd.show();
				break;
			case GoApkDataMode.HANDLER_TYPE_LIST_INIT:
				
				main.addView(initLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				if(null != pd){
					if(pd.isShowing()) pd.dismiss();
					pd = null;
				}
				break;
			// ENDRENOVATE and RENOVATE set the adapter flag to true and false respectively before
			// a redraw.
			case GoApkDataMode.HANDLER_TYPE_LIST_ENDRENOVATE:
				if(adapter != null){
					GoLogUtil.v("HANDLER_TYPE_LIST_ENDRENOVATE");
					adapter.setFlag(true);
				    adapter.notifyDataSetChanged();
				}
				break;
			case GoApkDataMode.HANDLER_TYPE_LIST_RENOVATE:
				if(adapter != null){
					adapter.setFlag(false);
				    adapter.notifyDataSetChanged();
				}
				break;

			case GoApkDataMode.HANDLER_TYPE_ADD_DATA:
				
				// Appends the bundle's ITEM list to gamesItems, the vector the adapter holds, then
				// sets the flag on the adapter sent in msg.obj according to the ID value.
				Bundle bundle = msg.getData();
				int id = bundle.getInt("ID");
				bundle.getInt("TYPE");
				ArrayList<GoAppItem> tmpItems = bundle.getParcelableArrayList("ITEM");
				gamesItems.addAll(tmpItems);
				GoLogUtil.v("id=" + id);
				if(GoApkDataMode.HANDLER_TYPE_LIST_ENDRENOVATE == id){
					GoIntegralAdapter senderAdapter = (GoIntegralAdapter)msg.obj;
					senderAdapter.setFlag(true);
					senderAdapter.notifyDataSetChanged();
				}else if(GoApkDataMode.HANDLER_TYPE_LIST_RENOVATE == id){
					GoIntegralAdapter senderAdapter = (GoIntegralAdapter)msg.obj;
					senderAdapter.setFlag(false);
					senderAdapter.notifyDataSetChanged();
				}
				break;
			case GoApkDataMode.HANDLER_TYPE_SERVICE_ERROR:
				if(null != pd){
					if(pd.isShowing()) pd.dismiss();
					pd = null;
				}
				Toast.makeText(TestActivity.this, "网络错误，请稍候再试。", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
