/*
 * An activity that shows the ad-wall list and runs the action behind each ad. onCreate resolves
 * every view and layout by resource name, starts an AdListLoaderThread and sets up a list footer
 * with a spinning load image. A tap on a row reports the click and then either acts at once on
 * Wi-Fi or shows a detail dialog that dims the window. handleAdAction turns the ad's click type
 * into a Message for AdActionHandler, or starts a DownloadTask whose completion comes back through
 * OnDownLoadListener. The static activeContext and pendingAds fields are shared with helper
 * classes and BootReceiver.
 */
package com.solretix.android.wall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solretix.android.adwall.util.AdImage;
import com.solretix.android.adwall.util.AdType;
import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.ImageViewUtil;
import com.solretix.android.adwall.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * <b>Description: 广告墙列表界面</b><br>
 * </p>
 */
public class MoreAdActivity extends Activity implements DialogInterface.OnDismissListener,View.OnClickListener ,AdapterView.OnItemClickListener,OnDownLoadListener { 
	 
	/* key为包名 */ 
	public static HashMap pendingAds = new HashMap();
	/**
	 * These are static, so onDestroy's cleanup applies to whichever activity instance last
	 * assigned them.
	 */
	static Thread loadThread,pollThread;
	/**
	 * Set in onCreate and later cast to Activity, so it must hold this activity before
	 * setWindowAlpha or the dialog code runs.
	 */
	static Context activeContext;
	private int progressBarId,animaImageId,backLayoutId;
	private RotateAnimation loadingAnimation;
	LinearLayout backLayout;
	ProgressBar progressBar;
	ImageView animaImage;
	/**
	 * Resource ids are looked up by name in onCreate, so the host app's resources must define
	 * every one of them.
	 */
	int downloadLayoutId,dialogImageId,dialogAppNameId,dialogAbstractId,dialogDetailId,dialogDownloadId,dialogCancelId,pageIndex;
	/**
	 * Caches one full-size image, so a second view of the same URL skips the download.
	 */
	byte[] lookImageBytes;
	String lookImageUrl;// lookImageBytes所载的图片地址
	String currentTip = "";
	boolean isFirst,hasNetwork,imageLoaded ;
	boolean firstPage = true;
	ListView listView;
	LinearLayout footerView;
	ImageView loadingImage;
	TextView footerText;
	private Button backButton;
	Dialog dialog,detailDialog; 
	DialogViewHolder dialogHolder = null;
	AdListAdapter listAdapter = null;
	/**
	 * Static, so it outlives the activity; onCreate clears it each time.
	 */
	static List tempList = new ArrayList();
	ArrayList<AdItem> loadedAds = new ArrayList<AdItem>();
	ArrayList adList = new ArrayList();
	boolean dialogShowing = false;
	ArrayList shownAds = new ArrayList();
	ArrayList savedPages = new ArrayList();
	int savedPageIndex = 0;
	boolean canLoadMore = true;
	boolean loadFailed = false;
	boolean cacheStale = true;
	boolean reloadNeeded = false;
	int pageNumber = 0;
	String nextPageCommand = null;
	String adId = "";
	/**
	 * Helpers built with this, so they can read and change this activity's fields.
	 */
	Runnable loadRunnable = new DataLoadRunnable(this);
	Runnable pollRunnable = new AdRotationRunnable(this);
	Handler pollHandler = new MoreAdHandler(this);
	Handler messageHandler = new AdActionHandler(this);

	/**
	 * Reads a bitmap from the assets folder under winads/wall/; a missing file raises IOException
	 * for the caller to handle.
	 */
	private BitmapDrawable loadAssetImage(String imgName) throws IOException {
		Context context = MoreAdActivity.this.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		String imageName = "winads/wall/" + imgName;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				BitmapFactory.decodeStream(assetManager.open(imageName)));
		return bitmapDrawable;
	}

	/**
	 * Changes the alpha of the whole window: 0.5 while the detail dialog is shown, 1 again in
	 * onDismiss.
	 */
	void setWindowAlpha(float alpha) {
		Activity activity = (Activity) activeContext;
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();   
		lp.alpha = alpha;   
		window.setAttributes(lp);  
	}

	
	/**
	 * Maps click types 1 to 8 to button labels; any other value leaves the button's current text
	 * unchanged.
	 */
	void setButtonText(int id, Button button) {
		switch (id) {
		case 1:
			// 打开网页
			button.setText("打开网页");
			break;
		case 2:
			// (url=图片地址) 查看大图
			button.setText("查看大图");
			break;
		case 3:
			// 拨打电话
			button.setText("拨打电话");
			break;
		case 4:
			// 发送短信
			button.setText("发送短信");
			break;
		case 5:
			// 发送邮件
			button.setText("发送邮件");
			break;
		case 6:
			// 查看地图
			button.setText("查看地图");
			break;
		case 7:
			// 视频欣赏
			button.setText("视频欣赏");
			break;
		case 8:
			// 免费安装
			button.setText("免费安装");

		}
	}

	// 上报广告统计
	public static void reportAdRequest(Context context, String randomCode,
			String adId, int openproc) {
		// The call runs on the caller's thread, and failures are only printed. When the post
		// returns null, the method waits up to three times 100 ms before returning.
		String httpUrl = "http://adserver.example/adreq/a/u/adsc.action";
		try {
			String response = NetRequest.postData(context,
					httpUrl, AdRequestBuilder.buildExtendedAdRequest(context,
							randomCode, adId, openproc, AdType.ADWALL.getCode(),"", 0, ""));
			for (int i = 0; (i < 3) && (response == null); i++) {
				Thread.sleep(100L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the Wi-Fi path of onItemClick and from the dialog's download button. Each click
	 * type becomes a Message whose what equals the type and whose sendAim extra holds the ad's
	 * URL.
	 */
	void handleAdAction(AdItem item, Button btn) {
		Context context = activeContext;
		if (!DeviceInfo.isNetworkConnected(context)) {
			Toast.makeText(context,"没有可用的网络，请连接后重试",Toast.LENGTH_LONG).show(); // 提示无连接信息
		} else {
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			String aimUrl = item.getDownloadUrl();
			// A click type that is not numeric throws NumberFormatException here, after the
			// network check.
			int id = Integer.parseInt(item.getClickType());
			switch (id) {
			case 1:
				// 打开网页
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 1;
				messageHandler.sendMessage(msg);
				break;
			case 2:
				// (url=图片地址) 查看大图
				msg.what = 2;
				// Loads the image on a background thread unless the cached bytes came from the
				// same URL; then the cached copy is sent at once.
				if (lookImageBytes == null || !aimUrl.equals(lookImageUrl)) {
					new ImageLoadThread(this,aimUrl,b,msg).start();
				} else {
					// 已载入过这张图片
					b.putByteArray("lookImage", lookImageBytes);
					b.putString("sendAim", aimUrl);
					msg.setData(b);
					messageHandler.sendMessage(msg);
				}
				break;
			case 3:
				// 拨打电话
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 3;
				messageHandler.sendMessage(msg);
				break;
			case 4:
				// 发送短信
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 4;
				messageHandler.sendMessage(msg);
				break;
			case 5:
				// 发送邮件
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 5;
				messageHandler.sendMessage(msg);
				break;
			case 6:
				// 查看地图
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 6;
				messageHandler.sendMessage(msg);
				break;
			case 7:
				// 视频欣赏
				b.putString("sendAim", aimUrl);
				msg.setData(b);
				msg.what = 7;
				messageHandler.sendMessage(msg);
				break;
			case 8:
				// The button is disabled first, so repeated taps cannot start a second download;
				// it is enabled again only when there is no storage card.
				btn.setEnabled(false);
				//判断有没有sd卡
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					btn.setEnabled(true);
					Toast.makeText(activeContext, "请插入您的储存卡" ,Toast.LENGTH_LONG).show();
				  break;
				}
				// 免费安装
				if (aimUrl != null) {
					// Checks by ad id, so a second tap during an active download shows a toast and
					// closes the dialog instead of starting another task.
					if(DownloadTask.isRunning(item.getId())){//判断下载任务是否还在运行
						Toast.makeText(activeContext, item.getName()+"正在下载中", Toast.LENGTH_LONG).show();
						if(detailDialog != null) detailDialog.dismiss();
						break;
					}
					DownloadTask download = new DownloadTask(this.activeContext,item);
					// The listener is this activity, so the finished download returns to
					// onDownloadFinished below.
					download.setOnDownLoadListener(this);
					download.execute(new String[] { aimUrl });
					Toast.makeText(activeContext, "开始下载应用："+item.getName(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//ImageView加载图片
	final void loadImage(String adUrl, ImageView imageView, boolean imageCached) {
		Bitmap bitmap = null;
		boolean res = UrlUtil.isUrl(adUrl);
		String fileName;
		if (res) {
			fileName = adUrl.substring(adUrl.lastIndexOf('/') + 1, adUrl.length());
			int dot = fileName.indexOf(".");
			fileName = dot < 0 ? fileName : fileName.substring(0, dot);
			fileName =  fileName +".solreTix";
			//file with absolutePath
			File file = new File(DeviceInfo.getCacheFile(fileName).getAbsolutePath());
			if (file.exists()) {
				try{
					// An OutOfMemoryError while decoding is taken to mean a bad file, so the file
					// is deleted and the image is fetched again below.
					bitmap = BitmapFactory.decodeFile(DeviceInfo.getCacheFile(fileName).getAbsolutePath());
				}catch(OutOfMemoryError e){
					//这里出错的话，说明是一个无效的文件， 将文件删除。
					file.delete();
				}
			}
			if (bitmap == null) {				
				// The imageCached flag picks the loading drawable or the placeholder shown while
				// ImageViewUtil fetches the real image in the background.
				if (imageCached) {
					imageView.setImageDrawable(ImageViewUtil.getLoadingDrawable(activeContext));
				} else {
					imageView.setImageDrawable(ImageViewUtil.getPlaceholderDrawable(activeContext));
				}
				ImageViewUtil imageLoader = new ImageViewUtil();
				imageLoader.execute(new AdImage[] { 
						new AdImage(adUrl,imageView,imageView.getContext(), imageCached) });
			} else {
				imageView.setImageBitmap(bitmap);
				ImageViewUtil.animateIn(imageView);
			}
		} else {
			// A value that is not a URL gets only the stand-by drawable; nothing is fetched.
			if (imageCached) {
				imageView.setImageDrawable(ImageViewUtil.getLoadingDrawable(activeContext));
			} else {
				imageView.setImageDrawable(ImageViewUtil.getPlaceholderDrawable(activeContext));
			}
		}
	}

	private ImageView showLoadingImage() throws IOException {
		loadingImage.setBackgroundDrawable(loadAssetImage("solretix_loading.png"));
		loadingImage.setVisibility(View.VISIBLE);
		return loadingImage;
	}


	@Override
	public void onDownloadCancelled() {
		
	}



	@Override
	public void onDownloadFinished(String filePath, AdItem item) {
		// Writes four lines keyed by the ad id: publisher id, ad-wall type code, SDK version and a
		// signed timestamp.
		DeviceInfo.writeSystemFile(item.getId(),
				DeviceInfo.getPublisherId(activeContext) + "\n" +
				AdType.ADWALL.getCode() + "\n" + AdVersion.version + "\n" +
				DeviceInfo.getSignedTimestamp(activeContext), false);
		//下载完毕直接关闭dialog
		if(detailDialog != null) detailDialog.dismiss();
		new AdStatReportThread(this,item,filePath).start();
		// The key here is the downloaded file path.
		pendingAds.put(filePath, item);
	}
	
	
	public void reportAdClick(Context context, String randomCode, String adId, int openproc) {
	    // Sent on its own thread, so reporting never blocks the UI thread during a list tap.
	    new BackgroundActionThread(this,context, randomCode, adId, openproc).start();
	}
	
	@Override
	public void onClick(View arg0) {
		// Only the back button registers this listener, so any call here closes the activity.
		this.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int viewId = getResources().getIdentifier("solretix_sliding_morelist", "layout",
				getPackageName());
		setContentView(viewId); 
		// The static list may still hold entries from an earlier instance, so it is cleared before
		// the new load starts.
		tempList.clear();
		//检测测试模式
		DeviceInfo.checkTestMode(this);
		Intent intent = getIntent();
		String adParams = intent.getStringExtra("adparams");
		adId = intent.getStringExtra("ad_id");
		if(adId == null){
			adId = "";
		}
		// A missing extra counts as a first open.
		isFirst = intent.getBooleanExtra("isfirst", true);
		activeContext = this; 
		savedPages = AdDatabase.loadPages(this);
		hasNetwork = DeviceInfo.isNetworkConnected(activeContext);		
		// The loader starts before the list view and footer are looked up below.
		loadThread = new AdListLoaderThread(this, adParams);
		loadThread.start();
		// 获取自定义的xml文件资源ID  
		String packName = getPackageName(); 
		Resources resources = getResources();
		int listViewId = getResources().getIdentifier("panelListView",
				"id", packName); 
		listView = (ListView) findViewById(listViewId);
		LayoutInflater inflater = LayoutInflater.from(activeContext); 
		int footer = getResources().getIdentifier("solretix_loading",
				"layout", packName);
		int textId = getResources().getIdentifier("foottext", "id",
				packName);
		int myprogressbarid = getResources().getIdentifier("myprogressbar", "id",
				packName);
		int footId = getResources().getIdentifier("solretix_sliding_btn_listitem_grey",
				"drawable", packName);
		footerView = (LinearLayout)inflater
				.inflate(footer, null);
		footerView
				.setBackgroundResource(footId);
		footerText = (TextView) footerView.findViewById(textId);
		footerText.setText("获取更多");
		footerText.setTextColor(Color.BLACK);
		loadingImage = (ImageView) footerView.findViewById(myprogressbarid);
		// Spins around the image centre once every 1500 ms; a repeat count of -1 repeats it
		// forever.
		loadingAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		loadingAnimation.setDuration(1500);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(-1);
		// If the asset is missing, the error is only printed and the footer keeps its image
		// without animation.
		try {
			loadingImage = showLoadingImage();
			loadingImage.startAnimation(loadingAnimation);
		} catch (IOException e) {
			e.printStackTrace();
		}		 
		// The footer cannot be clicked, and onItemClick also ignores its position.
		footerView.setClickable(false);
		footerView.setEnabled(false);	
		// The footer is added before any adapter is set in this method; older Android versions
		// need footers added before setAdapter.
		listView.addFooterView(footerView); 
		listView.setOnItemClickListener(this);
		// The list stays hidden and the progress bar stays visible until loading code elsewhere
		// changes them.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnScrollListener(new MoreAdScrollListener(this));
		progressBarId = resources.getIdentifier("progressBar", "id",
				getPackageName());
		animaImageId = resources.getIdentifier("animaImage", "id",
				packName);
		progressBar = (ProgressBar) findViewById(progressBarId);
		progressBar.setVisibility(View.VISIBLE);
		animaImage = (ImageView) findViewById(animaImageId);
		animaImage.setOnClickListener(new AdPopupHolder(this));
		backButton = (Button) findViewById(getResources().getIdentifier(
				"backButton", "id", getPackageName()));
		backButton.setOnClickListener(this);
		// 对话框
		downloadLayoutId = resources.getIdentifier(
				"solretix_sliding_dialog_download", "layout", packName);
		dialogImageId = resources.getIdentifier("dialog_image",
				"id", packName);
		dialogAppNameId = resources.getIdentifier("dialog_appname",
				"id", packName);
		dialogAbstractId = resources.getIdentifier(
				"dialog_abstruct", "id", packName);
		dialogDetailId = resources.getIdentifier("dialog_detail", "id",
				packName);
		dialogDownloadId = resources.getIdentifier(
				"dialog_downLoad", "id", packName);
		dialogCancelId = resources.getIdentifier("dialog_cancel", "id",
				packName);
		int dialogStyleId = getResources().getIdentifier("dialog", "style",
				getPackageName());
		backLayoutId = getResources().getIdentifier("backlayout", "id",
				getPackageName());
		backLayout = (LinearLayout) findViewById(backLayoutId);
		backLayout.setVisibility(View.GONE);
		// One dialog is created per activity and reused; onItemClick replaces its content view on
		// every tap.
		detailDialog = new Dialog(activeContext, dialogStyleId);
		
	}

	@Override
	protected void onDestroy() {
		animaImage.setVisibility(View.GONE);
		// Removes queued poll callbacks together with interrupting the thread, so no rotation
		// message arrives after destroy.
		if (pollThread != null) {
			pollThread.interrupt();
			pollHandler.removeCallbacks(pollRunnable);
			pollThread = null;
		}
		loadThread = null;
		if (adList != null) {
			adList.clear();
		}
		if (loadedAds != null) {
			loadedAds.clear();
		}
		this.finish();
		super.onDestroy();
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;
		this. setWindowAlpha(1f);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		// 点击底部“获取更多”时不处理
		if (position >= listView.getAdapter().getCount() - 1 && listView.getFooterViewsCount() > 0)
		{
			return;
		}
		// Row positions index adList directly, so adList must match the adapter's order.
		ArrayList list = adList; 
		detailDialog.setOnDismissListener(this);  
		LayoutInflater flater = LayoutInflater.from(activeContext);
		RelativeLayout relativeDialog = (RelativeLayout) flater.inflate(downloadLayoutId, null);
		dialogHolder = new DialogViewHolder(this);
		dialogHolder.bigImage = (ImageView) relativeDialog.findViewById(dialogImageId);
		dialogHolder.appName = (TextView) relativeDialog.findViewById(dialogAppNameId);
		dialogHolder.abstractText = (TextView) relativeDialog.findViewById(dialogAbstractId);
		// 设置弹出对话框的焦点 
		dialogHolder.abstractText.setFocusableInTouchMode(true);
		dialogHolder.detailText = (TextView) relativeDialog.findViewById(dialogDetailId);
		dialogHolder.downloadButton = (Button) relativeDialog.findViewById(dialogDownloadId);
		setButtonText(Integer.parseInt(((AdItem) list.get(position))
				.getClickType()), dialogHolder.downloadButton); 
		dialogHolder.cancelButton = (Button) relativeDialog.findViewById(dialogCancelId);
		relativeDialog.setTag(dialogHolder); 
		String imageUrl = ((AdItem) list.get(position)).getImageUrl(); 
		String type = ((AdItem) list.get(position)).getType(); 
		// Ads of type "2" or "3" show only the placeholder in the dialog and never load their
		// image.
		if ("2".equals(type) || "3".equals(type)) { 
			dialogHolder.bigImage.setImageDrawable(ImageViewUtil
					.getPlaceholderDrawable(activeContext)); 
		} else {  
			loadImage(imageUrl, dialogHolder.bigImage, false); 
		}
		boolean isWifiConnected = "wifi".equalsIgnoreCase(DeviceInfo
				.getNetworkType(activeContext));
		// On Wi-Fi the tap is reported with openproc 1 and the action runs at once without the
		// dialog; other networks get the dialog and openproc 2.
		if (isWifiConnected) {
			String randomCode = ((AdItem) list.get(position)).getRandomCode();
			String id = ((AdItem) list.get(position)).getId(); 
			reportAdClick(this.activeContext, randomCode, id, 1);
			handleAdAction((AdItem) list.get(position),dialogHolder.downloadButton);
		} else {
			dialogShowing = true;
			dialogHolder.appName.setText(((AdItem) list.get(position)).getName());
			dialogHolder.abstractText.setText(((AdItem) list.get(position)).getContent());
			dialogHolder.detailText.setText(((AdItem) list.get(position)).getDescription());
			dialogHolder.downloadButton.setOnClickListener(new MoreAdItemClickListener(this, list, position));
			dialogHolder.cancelButton.setOnClickListener(new ListDetailDismissListener(this));
			this.setWindowAlpha(0.5f);
			Display d = ((Activity) this.activeContext).getWindowManager().getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight(); 
			boolean isPortrait = height > width; 
			// Uses the shorter screen side minus 30 in either orientation: a 720x1280 screen gives
			// 690 pixels.
			LinearLayout.LayoutParams params = (isPortrait) ? new LinearLayout.LayoutParams(width - 30, LinearLayout.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(height - 30, LinearLayout.LayoutParams.WRAP_CONTENT);  
			detailDialog.setContentView(relativeDialog, params);
			detailDialog.show();
			String randomCode = ((AdItem)list.get(position)).getRandomCode();
			String id = ((AdItem)list.get(position)).getId(); 
			reportAdClick(activeContext, randomCode, id,2);
		}
		return;
	}
}
