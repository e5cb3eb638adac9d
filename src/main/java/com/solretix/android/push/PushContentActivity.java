package com.solretix.android.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretix.android.adwall.util.SubmitType;
import com.solretix.android.push.util.PushHelper;

/**
 * The page a tapped push notification opens: the ad's image, title and text with a button that
 * runs its action (layout solretix_pushcontent), or for an ad without action a small window with
 * a close icon (layout solretix_pushwindow).
 */
public class PushContentActivity extends Activity implements View.OnClickListener, OnDownLoadListener {
	static Context appContext;
	AdInfo adContent;
	Handler uiHandler = new DismissHandler(this);
	Handler actionHandler = new AdClickHandler(this);
	Dialog dialog;
	byte[] imageBytes;
	String packageName;
	String appName;

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private void setText(String viewName, String text) {
		((TextView) findViewById(id(viewName, "id"))).setText(text);
	}

	private void loadImage(String viewName, boolean fullSize) {
		ImageView image = (ImageView) findViewById(id(viewName, "id"));
		new ImageLoadTask().execute(new ImageRequest[] { new ImageRequest(adContent.getIconUrl(), image, fullSize) });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this;
		adContent = (AdInfo) getIntent().getSerializableExtra("ad");
		packageName = adContent.getPackageName();
		appName = adContent.getTitle();
		if (adContent.getClickType() > 0) {
			setContentView(id("solretix_pushcontent", "layout"));
			setText("push_name", adContent.getTitle());
			setText("content_text", adContent.getContent());
			boolean pure = "2".equals(adContent.getStyle());
			loadImage(pure ? "pure_image" : "push_icon", pure);
			findViewById(id("pushbutton", "id")).setOnClickListener(this);
		} else {
			setContentView(id("solretix_pushwindow", "layout"));
			setText("pushTitle", adContent.getTitle());
			setText("pushContent", adContent.getContent());
			setText("pushTimer", PushHelper.formatTimeShort(System.currentTimeMillis()));
			loadImage("pushicon", false);
			findViewById(id("closeicon", "id")).setOnClickListener(this);
		}
	}

	/** The button runs the ad's action and reports the click; the close icon closes. */
	@Override
	public void onClick(View v) {
		if (v.getId() == id("closeicon", "id")) {
			finish();
			return;
		}
		new ReportThread(this, SubmitType.CLICK.getValue(), 1).start();
		String aim = adContent.getClickUrl();
		Message msg = actionHandler.obtainMessage(adContent.getClickType());
		Bundle data = new Bundle();
		if (msg.what == 2) {
			new ImageLoadThread(this, aim, data, msg).start();
		} else {
			if (msg.what == 5) {
				new DownloadReportThread(this, adContent, aim).start();
			}
			data.putString("sendAim", aim);
			msg.setData(data);
			actionHandler.sendMessage(msg);
		}
	}

	/** The ad's app is downloaded: noted for its install report. */
	@Override
	public void onDownloadCompleted(String packageName, AdInfo ad) {
		new PushImageTask(new PushNotifier(this, ad), ad, packageName).start();
	}

	@Override
	public void onDownloadFailed(AdInfo ad) {
	}
}
