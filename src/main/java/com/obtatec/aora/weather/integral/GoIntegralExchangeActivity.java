/*
 * Shows a points-exchange web page in a WebView under a title bar whose text the page sets. Page
 * scripts call the JavaScriptInterface bridge, registered as "Android", to set the title, show
 * toasts and dialogs, show or hide a loading indicator, read the device id, return a new point
 * total as the activity result, or close the activity. Bridge calls and web-client events post to
 * handler, so view and dialog changes run on the UI thread. The web client shows the loading
 * dialog for each page and switches to the retry tips on network errors. It switches back to the
 * page once a load finishes without an error.
 */
package com.obtatec.aora.weather.integral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.obtatec.aora.weather.R;

public class GoIntegralExchangeActivity extends Activity {
	/**
	 * 积分兑换页面地址
	 */
	private static final String INTEGRAL_URL = "http://po.example:81/rechange/";
	private WebView webView;
	private ProgressDialog pDialog;
	private View tips;
	private View content;

	/**
	 * Message codes for handler, sent by the bridge and by MyWebViewClient.
	 */
	private static final int NAVIGATE_FINISHED = 0;
	private static final int NAVIGATE_FAILD = 1;
	private static final int SET_TITLE = 2;
	private static final int SHOW_PROGRESS = 3;
	private static final int CLOSE_PROGRESS = 4;
	private TextView tvTitle;
	LinearLayout webview_main;
	/**
	 * Set by onReceivedError and cleared by the retry button. onPageFinished checks it so a failed
	 * load does not hide the tips.
	 */
	boolean isError = false;
	private Button reconnect;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NAVIGATE_FINISHED:
				webView.setVisibility(View.VISIBLE);
				tips.setVisibility(View.GONE);
				break;
			case NAVIGATE_FAILD:
				webView.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				break;
			case SET_TITLE:
				// Uses toString on msg.obj, so a null title from the page would throw here.
				tvTitle.setText(msg.obj.toString());
				break;
			case SHOW_PROGRESS:
				pDialog.setMessage((CharSequence) msg.obj);
				pDialog.show();
				break;
			case CLOSE_PROGRESS:
				pDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		webview_main = (LinearLayout) this.findViewById(R.id.webview_main);
		// The top bar is added first so it sits above the web content in the linear layout.
		webview_main.addView(getMarketTopView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webview_main.addView(getMarketCenterView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		webView.requestFocus();
	}

	protected View getMarketTopView() {
		View view = View.inflate(this, R.layout.integral_exchange_top, null);
		tvTitle = (TextView) view.findViewById(R.id.title);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through web history only while the page is visible and has history. Otherwise
		// the activity's default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null
				&& webView.getVisibility() == View.VISIBLE
				&& webView.canGoBack()) {

			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected View getMarketCenterView() {
		content = View.inflate(this, R.layout.integral_exchange, null);
		webView = (WebView) content.findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for page scripts to reach the bridge added next.
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.d("WebViewClient", "onConsoleMessage#" + message
						+ " -- From line " + lineNumber + " of " + sourceID);
			}

		});
		// Loading starts during onCreate, before tips and pDialog are assigned below.
		webView.loadUrl(INTEGRAL_URL);

		tips = content.findViewById(R.id.tips);
		// Hidden until NAVIGATE_FAILD shows it.
		tips.setVisibility(View.GONE);
		reconnect = (Button) content.findViewById(R.id.button_retry_connect);
		reconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before reloading so a successful reload can show the page again.
				isError = false;
				webView.reload();
			}
		});
		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		return content;
	}

	class JavaScriptInterface {
		Context mContext;
		String imei;

		public JavaScriptInterface(Context c) {
			mContext = c;
			// The device id is read once when the bridge is built, and getIMEI returns that value.
			ITelephoneManager tm = TelephoneManagerFactor.getInstance(mContext)
					.create();
			imei = tm.getDeviceId();
		}

		/**
		 * 设置Title
		 * 
		 * @param title
		 */
		public void setTitle(String title) {
			handler.sendMessage(handler.obtainMessage(SET_TITLE, title));
		}

		/**
		 * 吐司
		 * 
		 * @param text
		 */
		public void showToast(String text) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();

		}

		/**
		 * 显示提示
		 * 
		 * @param msg
		 *            提示信息
		 */
		public void showDialog(String msg) {
			// The negative button, labelled with go_integral, closes the activity. The positive
			// button only dismisses the dialog.
			new AlertDialog.Builder(mContext).setMessage(msg)
					.setNegativeButton(R.string.go_integral, listener)
					.setPositiveButton(R.string.close, listener).create()
					.show();
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					JavaScriptInterface.this.close();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		};

		/**
		 * 显示loading (page scripts call this off the UI thread, which owns the dialog)
		 * 
		 * @param msg
		 *            提示信息
		 */
		public void showProgressDialog(String msg) {
			handler.sendMessage(handler.obtainMessage(SHOW_PROGRESS, msg));
		}

		/**
		 * 关闭loading
		 */
		public void closeProgressDialog() {
			handler.sendEmptyMessage(CLOSE_PROGRESS);
		}

		/**
		 * 获取手机IEMI号
		 * 
		 * @return IEMI号
		 */
		public String getIMEI() {
			return imei;
		}

		/**
		 * 更新用户积分
		 * 
		 * @param i
		 *            用户积分
		 */
		public void updateUserScore(int i) {
			Intent data = new Intent();
			data.putExtra("INTEGRAL", i);
			// Sets the result without finishing. The caller receives the last value set when the
			// activity later closes.
			setResult(Activity.RESULT_OK, data);
		}

		/**
		 * 关闭
		 */
		public void close() {
			finish();
		}

	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("WebViewClient", "onPageStarted#url=" + url);
			// Shown on every page start and dismissed in onPageFinished.
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("WebViewClient", "onReceivedError#errorCode=" + errorCode
					+ ",description=" + description + "failingUrl=" + failingUrl);
			isError = true;
			// Only these four network errors swap the page for the retry tips. Other codes set
			// isError but leave the view as it is.
			switch (errorCode) {
			case WebViewClient.ERROR_BAD_URL: // 不规范的url，找不到网站
			case WebViewClient.ERROR_TIMEOUT: // 各种连接超时
			case WebViewClient.ERROR_CONNECT: // 服务器连接失败
			case WebViewClient.ERROR_HOST_LOOKUP: // 服务器域名解析失败
				handler.sendEmptyMessage(NAVIGATE_FAILD);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("WebViewClient", "onPageFinished#url=" + url);
			// Always dismissed, but the page is shown again only if no error was recorded during
			// this load.
			pDialog.dismiss();
			if (!isError) {
				handler.sendEmptyMessage(NAVIGATE_FINISHED);
			}
		}
	}
}
