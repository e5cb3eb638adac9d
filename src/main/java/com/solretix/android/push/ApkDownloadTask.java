/*
 * Downloads an APK from a URL into the winAds folder of external storage and offers it for
 * install. The constructor names the file and picks a notification id, which all tasks for the
 * same URL share through downloadIds. doInBackground runs download, which shows the notification
 * and publishes progress. onPostExecute then tells the listener, cancels the notification, and
 * either starts the installer or deletes the file.
 */
package com.solretix.android.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.banner.ads.ProxyResolver;
import com.solretix.android.push.util.PushHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

class ApkDownloadTask extends AsyncTask {
	private String apkName;
	private File apkFile;
	/**
	 * Maps each URL being downloaded to its notification id; onPostExecute removes the URL when
	 * its task ends.
	 */
	static HashMap downloadIds = new HashMap();
	/**
	 * Counter for new notification ids; it starts from PushHelper.randomInt(61000, 62000), and
	 * each new URL takes the next value.
	 */
	private static int notifyId = PushHelper.randomInt(61000, 62000);
	private int downloadId;
	private Context context = null;
	private String url = null;
	private String title = null;
	private long contentLength = 0;
	private static int timeout = 30000;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private AdInfo adInfo = null;
	private OnDownLoadListener listener = null;

	public ApkDownloadTask(Context context, String apkUrl){
		this.context = context;
		this.url = apkUrl;
		if (!PushHelper.hasEnoughStorage(5)) {
			Toast.makeText(
					this.context,
					"您的储存卡容量已不足" + (5) + "M",
					Toast.LENGTH_LONG).show();
		}
		int pos = apkUrl.indexOf('?');
		if(pos > 0){
			apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1, pos) + ".apk";
		} else{
			apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1, apkUrl.length()) + ".apk";
		}
		title = apkName;
		apkFile = prepareFile(apkName);
		//avoid download same file
		if(!downloadIds.containsKey(url)){
			// A URL already downloading keeps its id, so a second task updates the same
			// notification instead of adding one.
			downloadId = ++notifyId;
			downloadIds.put(url, new Integer(downloadId));
		} else{
			downloadId = ((Integer)downloadIds.get(url)).intValue();
		}
	}
	
	/** Tells the listener about the download of the ad's app. */
	void setOnDownLoadListener(OnDownLoadListener listener, AdInfo adInfo) {
		this.listener = listener;
		this.adInfo = adInfo;
	}

	private File prepareFile(String apkName) {
		String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath(); 
        File solreTixPath = new File(SDCardRoot+"/winAds");
        if(!solreTixPath.exists()){
        	solreTixPath.mkdirs();
        }
		return new File(solreTixPath,apkName);
	}
	
	public static String getArchivePackageName(Context context, String archiveFilePath){
		// Gives "" when the archive can't be read as a package.
		String packageName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if(info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName;  //得到安装包名称
		}
		return packageName;
	}

    protected Object download(String... params) {
    	showNotification(android.R.drawable.stat_sys_download, "正在下载应用", "", downloadId);
    	// result holds the outcome (0 for success, -1 for any failure) and the notification id
    	// that onPostExecute cancels.
    	int result[] = {0, downloadId};
        try {
        	String url = params[0];
            // When ProxyResolver gives a pair, the request goes to hp[0] and hp[1] is sent as
            // X-Online-Host; otherwise it goes straight to the URL.
            String[] hp = ProxyResolver.resolveProxy(this.context, url);
            URL requestUrl = null;
            HttpURLConnection connection = null;
            if(hp != null){
            	requestUrl = new URL(hp[0]);
				connection = (HttpURLConnection) requestUrl
						.openConnection();
				connection.setRequestProperty("X-Online-Host", hp[1]);
            } else{
            	requestUrl = new URL(url);
				connection = (HttpURLConnection) requestUrl
						.openConnection();
            }            
            connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// getContentLength is -1 when the server sends no length, and then no progress is
			// published.
			long currentLength = connection.getContentLength();
			InputStream is = connection.getInputStream();
			contentLength = currentLength;
			if(is != null){
				if(apkFile.exists()){
					// An earlier file of the same name is removed before writing.
					apkFile.delete();
				}
				FileOutputStream os = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024];
				int read = 0;
				int downloadBytes = 0;
				int times = 0;
				while((read = is.read(buffer)) != -1){
					os.write(buffer, 0, read);
					downloadBytes += read;
					times++;
					// Progress is published every 41 reads; with full 1024-byte reads of a
					// 1,000,000-byte file, the first update comes at 41984 bytes, or 4%.
					if(times > 40){
						if(currentLength > 0){
							float progress = (float)downloadBytes/currentLength;
							publishProgress(new Integer[]{(int)(progress*100), result[1]});
						}
						times = 0;
					}
				}
				os.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result[0] = -1;
		}
        return result;
    }
    
    /**
     * 安装下载后的apk文件
     */
    public void installApk() {
    	try {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // NEW_TASK lets the installer start from a non-Activity context; any failure to start
	        // is ignored.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), 
	                              "application/vnd.android.package-archive");
	        context.startActivity(intent);
    	} catch(Exception e){
    		
    	}
    }
    
  //添加状态栏通知
	public void showNotification(int icon, String tickerText, String intentAction, int notifyId){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		notification = new Notification(icon, tickerText, System.currentTimeMillis());
		
		Intent mintent = new Intent();
		mintent.setAction(intentAction);
		// The intent carries only the action given, which is empty for the download notification;
		// FLAG_UPDATE_CURRENT updates an existing PendingIntent instead of making another.
		pendingIntent = PendingIntent.getActivity(context, 0,mintent,PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的事件消息
		CharSequence contentTitle = title; // 通知栏标题
		CharSequence contentText = tickerText; // 通知栏内容
		
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent); // 设置该通知的PendingIntent（点击状态栏程序启动的程序）
		
		// The manager, notification and PendingIntent kept here are reused by updateProgress, so
		// this must run before any progress update, as download ensures.
		notificationManager.notify(notifyId, notification); // 把该通知添加到状态栏中
	}
	
	protected void updateProgress(Integer [] progress){  
		CharSequence contentText = "已经下载" + "  " + progress[0] + "%"; // 通知栏内容
		notification.setLatestEventInfo(context, title, contentText, pendingIntent); // 设置该通知的PendingIntent（点击状态栏程序启动的程序）
		// progress[0] is the percent and progress[1] the notification id from download's result.
		notificationManager.notify(progress[1], notification); // 把该通知添加到状态栏中
	} 

	@Override
	protected Object doInBackground(Object[] arg0) {
		return download((String[])arg0);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		((Activity)context).setTitle("");
		
		int[] code = (int[])result;
		// On success the package name is read from the saved file before install, and
		// isArchiveValid decides between starting the installer and a failure toast.
		if(code[0] != -1 ){
			if(listener != null){
				String packageName = getArchivePackageName(context, this.apkFile.getAbsolutePath());
				listener.onDownloadCompleted(packageName, this.adInfo);
			}
			notificationManager.cancel(code[1]);
			if(PushHelper.isArchiveValid(context, apkFile.getAbsolutePath())){
				installApk();
				
			} else{
				Toast.makeText(context, "["+title+"]" + "下载失败", Toast.LENGTH_LONG).show();
			}			
		} else{
			if(listener != null){
				listener.onDownloadFailed(this.adInfo);
			}
			notificationManager.cancel(code[1]);
			Toast.makeText(context, "["+title+"]" + "下载失败", Toast.LENGTH_LONG).show();
			// A failed download removes the partial file.
			if(apkFile != null && apkFile.exists()){
				apkFile.delete();
			}
		}
		// Freeing the URL lets a later download of it take a new notification id.
		downloadIds.remove(url);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[])values);
	}
}
