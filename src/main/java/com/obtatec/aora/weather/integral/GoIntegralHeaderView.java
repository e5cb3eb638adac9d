/*
 * Shows the stored point total in a header view, with a sign-in button, a button that opens the
 * exchange screen, and a tips bar the user can dismiss. initView inflates the layout, reads the
 * cached total and the tips flag from GoIntegralSharePreference, then wires the listeners. Sign-in
 * is a round trip through the handler. A click posts MSG_START_SIGNIN, which starts one worker
 * thread for the network call. That thread posts MSG_FINISH_SIGNIN back, and the handler then
 * updates the dialog, the total and the button. The thread and pd fields are shared between those
 * two messages.
 */
package com.obtatec.aora.weather.integral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.obtatec.aora.weather.R;

public class GoIntegralHeaderView extends LinearLayout {
	private final int MSG_START_SIGNIN = 10;
	private final int MSG_FINISH_SIGNIN = 11;
	ImageView closeBtn;
	TextView point;
	Button signInbtn;
	Button usePointBtn;
	Context context;
	ProgressDialog pd;

	RelativeLayout tips_bar;
	/**
	 * Non-null only while a sign-in request is in flight; MSG_START_SIGNIN checks it so repeated
	 * clicks do not start a second request, and MSG_FINISH_SIGNIN clears it.
	 */
	Thread thread;
	public static final int REQUEST_USE_INTEGRAL = 0x14cb;

	public GoIntegralHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public GoIntegralHeaderView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void initView() {
		View view = View.inflate(context, R.layout.integral_header_view, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, lp);

		point = (TextView) view.findViewById(R.id.integral_point);
		signInbtn = (Button) view.findViewById(R.id.signin_btn);
		usePointBtn = (Button) view.findViewById(R.id.integral_use_btn);
		GoIntegralSharePreference sp = new GoIntegralSharePreference(context);
		point.setText(sp.getIntegral() + "");

		tips_bar = (RelativeLayout) view.findViewById(R.id.tips_bar);
		closeBtn = (ImageView) tips_bar.findViewById(R.id.close_btn);
		// The flag defaults to true, so the tips bar stays visible until closeBtn stores false.
		if (sp.getIntegralShow()) {
			tips_bar.setVisibility(View.VISIBLE);
		} else {
			tips_bar.setVisibility(View.GONE);
		}

		initListener();
	}

	/**
	 * Built without a Looper, so it handles messages on the thread that constructs the view; the
	 * worker thread posts its result here instead of touching views itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_SIGNIN:
				signInbtn.setClickable(false);
				if (thread == null) {
					pd = new ProgressDialog(context);
					pd.setMessage("正在签到，请稍候");
					pd.setCancelable(false);// 设置是否可以通过点击Back键取消
					pd.show();
					thread = new Thread() {
						public void run() {
							String[] res = signIn();
							Message message = new Message();
							message.obj = res;
							message.what = MSG_FINISH_SIGNIN;
							handler.sendMessage(message);
						};
					};
					thread.start();
				}

				break;
			case MSG_FINISH_SIGNIN:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				thread = null;
				// A non-null result carries the new total in data[0] and a message for the user in
				// data[2]; null means the request failed, and only the failure toast is shown.
				String[] data = (String[]) msg.obj;
				if(data!=null){
					if (!TextUtils.isEmpty(data[0])) {// 204时为空
						setIntegralPoint(data[0]);
					}
					if (data[2] != null && !data[2].equals("")) {
						showToast(data[2]);
					}
				}else{
					Toast.makeText(context, "签到失败,请稍候再试",Toast.LENGTH_LONG).show();
				}
				// Runs on both outcomes and re-enables the button that the click disabled.
				signInbtn.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	private String[] signIn() {
		ITelephoneManager tm = TelephoneManagerFactor.getInstance(context).create();
		String imei = tm.getDeviceId();
		GoApkDataMode gdm = new GoApkDataMode(context);
		return gdm.integralSignIn(imei);
	}


	private void initListener() {
		signInbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_START_SIGNIN);
				signInbtn.setClickable(false);
			}
		});

		usePointBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,GoIntegralExchangeActivity.class);
				((Activity)context).startActivityForResult(i, GoIntegralHeaderView.REQUEST_USE_INTEGRAL);				
				// The exchange request runs on its own thread while the new screen opens, and its
				// result is not read here.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						GoApkDataMode dataMode = new GoApkDataMode(context);
						dataMode.integralExchange();
					}
				});
				t.start();
			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoIntegralSharePreference sp = new GoIntegralSharePreference(
						context);
				// Persisting false also keeps the bar hidden the next time initView runs.
				sp.setIntegralShow(false);
				tips_bar.setVisibility(View.GONE);
			}
		});
	}

	public void setIntegralPoint(String pointText) {
		point.setText(pointText);
		invalidate();
		point.invalidate();
		GoIntegralSharePreference sp = new GoIntegralSharePreference(context);
		// Integer.valueOf throws NumberFormatException if pointText is not a whole number, and by
		// then the label has already changed.
		sp.saveIntegral(Integer.valueOf(pointText));
	}

	public void addIntegralPoint(int addition) {
		String text = point.getText().toString();
		// An empty label counts as zero. With "15" shown, addIntegralPoint(5) displays and saves
		// "20".
		if (text == null || text.equals("")) {
			text = "0";
		}
		int nowPoint = Integer.valueOf(text);
		setIntegralPoint((nowPoint + addition) + "");
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
