package com.solretix.android.alert.parameter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.solretix.android.alert.ads.AdView;
import com.solretix.android.alert.ads.BannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按服务器的用户积分决定是否展示广告条：应答{"a":"积分","b":"1展示/0不展示"}
 */
public class WhetherShowBinnerAd {
	static Context appContext;
	final AdView adView;
	final BannerView bannerView;
	final Handler resultHandler;
	final Handler handler;
	final String packageName;

	public WhetherShowBinnerAd(AdView adView, BannerView bannerView,
			Handler resultHandler, String packageName) {
		appContext = adView.getContext();
		this.adView = adView;
		this.bannerView = bannerView;
		this.resultHandler = resultHandler;
		this.packageName = packageName;
		handler = new ShowStatusHandler(this);
		new Thread(new ShowStatusRunnable(this)).start();
	}

	/**
	 * @return {积分, 是否展示}；无法解析(如解密失败的"")时为{-1, 0}
	 */
	static int[] parseUserScore(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return new int[] { json.getInt("a"), json.getInt("b") };
		} catch (JSONException e) {
			return new int[] { -1, 0 };
		}
	}

	/**
	 * 广播"Change_View_Status"切换广告条的显示与隐藏
	 */
	static class ChangeViewStatus extends BroadcastReceiver {
		final WhetherShowBinnerAd owner;

		ChangeViewStatus(WhetherShowBinnerAd owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			owner.adView.setVisibility(owner.adView.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
		}
	}
}
