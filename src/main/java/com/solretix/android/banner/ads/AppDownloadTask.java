/*
 * Downloads an ad's file in the background with a progress notification and, for an apk that
 * passes a validity check, starts its installation. The constructor takes the file name from the
 * click url and picks the target file under external storage. It also reserves a notification id
 * per ad id in the static downloadIds map. Callers must pass the url as the first execute
 * parameter. doInBackground streams the file and returns {status, notification id}, progress
 * updates rewrite the notification, and onPostExecute informs the listener, cancels the
 * notification, installs or deletes the file and frees the ad id.
 */
package com.solretix.android.banner.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.banner.utill.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

class AppDownloadTask extends AsyncTask {
	
	/**
	 * Maps ad id to notification id while that ad's download runs. It is static, so every task in
	 * the process shares it: the constructor adds entries, isDownloading reads them and
	 * onPostExecute removes them.
	 */
	static HashMap downloadIds = new HashMap(); 
	private Context context;
	private String downloadKey;
	/**
	 * Seeded once from Utilities.randomInt(1, 1000) and incremented before each new ad id takes
	 * it, so successive downloads get consecutive ids.
	 */
	private static int notificationId = Utilities.randomInt(1, 1000);
	/** This task's notification id: the tasks of one ad share it. */
	private int taskNotificationId;
	private String appTitle;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent;
	
	private int layoutResId;
	private int iconResId;
	private int progressBarResId;
	private int progressTextResId;
	private int titleResId;
	
	private static int timeoutMillis = 30000;
	private long contentLength;
	private File targetFile;
	private String fileName;
	private AdData adInfo = null;
	private String fileExtension;
	private OnDownLoadListener listener;

	public static String lastInstallPath = null;
	public AppDownloadTask(Context context, AdData adInfo) {
		this.adInfo = adInfo;
		this.downloadKey = adInfo.getAdId();
		this.context = context;
		
		//检查存储卡容量
		if (Utilities.isStorageLow(5)) {
			Toast.makeText(this.context, "您的储存卡容量已不足"+5+"M", Toast.LENGTH_LONG).show();
		}
		
		// The file's name and extension come from the url's path, without its query.
		String fileUrl = adInfo.getClickContent().split("\\?")[0];
		this.fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
		this.fileExtension = fileUrl.substring(fileUrl.lastIndexOf('.') + 1, fileUrl.length());
		this.targetFile = this.getDownloadFile(this.fileName);
		this.appTitle = adInfo.getName();
		
		// A second task for an ad id that is already in the map reuses its id, so both tasks write
		// to the same notification.
		if (!downloadIds.containsKey(this.downloadKey)) {
			notificationId+=1;
			downloadIds.put(this.downloadKey, new Integer(notificationId));
			taskNotificationId = notificationId;
		}else{
			taskNotificationId = (Integer)downloadIds.get(this.downloadKey);
		}
		
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// Resource ids are looked up by name in the host app's package; getIdentifier yields 0 for
		// a name it cannot find.
		layoutResId = res.getIdentifier("solretix_sliding_download_notification", "layout", packageName);
		iconResId = res.getIdentifier("solretix_appIcon", "id", packageName);
		progressBarResId = res.getIdentifier("solretix_progress_bar", "id", packageName);
		titleResId = res.getIdentifier("solretix_title", "id", packageName);
		progressTextResId = res.getIdentifier("solretix_progress_text", "id", packageName);
	}
	
	public static String getPackageNameFromApk(Context context, String path) {
	    PackageManager pm = context.getPackageManager();
	    // Yields the package name declared inside the archive, or "" when PackageManager cannot
	    // read it; onPostExecute passes this value to the listener.
	    PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	    if (info != null) {
	    	ApplicationInfo appInfo = info.applicationInfo;
	    	return appInfo.packageName;
	    }
	    return "";
	}
	
	public static boolean isDownloading(String downloadKey) {
		return downloadIds.containsKey(downloadKey);
	}
	
	/**
	 * Creates the download directory on first use; the file itself is only written by
	 * downloadFile.
	 */
	private File getDownloadFile(String fileName) {
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/winAds/BANNER/DOWNLOAD";
		File d = new File(dirPath);
		if (!d.exists()) {
			d.mkdirs();
		}
		return new File(d, fileName);
	}
	
	/**
	 * Returns int[]{status, notificationId}. Status 0 means success, and also covers the case of
	 * no input stream. Status -1 is set after any exception, and onPostExecute branches on it.
	 */
	protected Object downloadFile(String... paramdata) {
		this.showNotification(android.R.drawable.stat_sys_download, "正在下载应用", "", taskNotificationId);
		
		Object result = new int[]{0, taskNotificationId};
		try{
			String resolvedUrl;
			String fileUrl = paramdata[0];

			HttpURLConnection urlConn = null;
			// When ProxyResolver gives a pair, the request goes to its first element and the
			// second is sent as the X-Online-Host header; a null result uses the url as it is.
			String[] resolvedUrls = ProxyResolver.resolveProxy(context, fileUrl);
			if (resolvedUrls == null) {
				resolvedUrl = fileUrl;
				URL u = new URL(resolvedUrl);
				urlConn = (HttpURLConnection) u.openConnection();
			} else {
				resolvedUrl = resolvedUrls[0];
				URL u = new URL(resolvedUrl);
				urlConn = (HttpURLConnection) u.openConnection();
				urlConn.setRequestProperty("X-Online-Host", resolvedUrls[1]);
			}
			
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			urlConn.setConnectTimeout(timeoutMillis);
			urlConn.setReadTimeout(timeoutMillis);
			
			long contentLength = urlConn.getContentLength();
			InputStream is = urlConn.getInputStream();
			this.contentLength = contentLength;
			if (is != null) {
				// An older file with the same name is deleted first so the new download never
				// appends to it.
				if (targetFile.exists()) {
					targetFile.delete();
				}

				FileOutputStream fileOutput = new FileOutputStream(targetFile);
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				long total = 0;
				int count = 0;
				while ((bufferLength = is.read(buffer)) != -1) {
					fileOutput.write(buffer, 0, bufferLength);
					total += bufferLength;
					count++;
					// Progress is published once every 41 reads of up to 1024 bytes, and only when
					// the server sent a length. For example, 2,050,000 of 4,100,000 bytes gives
					// 50. With an unknown length (-1), the notification keeps its initial text.
					if (count > 40 && contentLength > 0) {
						publishProgress((int)(total/(float)contentLength*100), ((int[])result)[1]);
						count = 0;
					}
				}
				fileOutput.close();
				is.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			((int[])result)[0] = -1;
		}
		
		return result;
	}
	
	/**
	 * Overwrites the shared notification and pendingIntent fields that updateProgressNotification
	 * reuses. It must therefore run before any progress is published, which downloadFile ensures
	 * by calling it first.
	 */
	public void showNotification(int icon, String text, String action, int notificationId) {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(icon, text, System.currentTimeMillis());//图标，提示信息，显示时间
		Intent intent = new Intent();
		intent.setAction(action);
		//用于显示下拉是否跳转的值
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, appTitle, text, pendingIntent);
		notificationManager.notify(notificationId, notification);
	}
	
	public void installApk(Context context, File file) {
		 int versionCode1 = 0;
		 try {
			 versionCode1 = context.getPackageManager().getPackageInfo("com.obtatec.aora.market", 0).versionCode;
		 } catch (PackageManager.NameNotFoundException e){
			 e.printStackTrace();
		 }
		 //市场版本达到3560时通过广播安装
		 if (versionCode1 >= 3560){
			 Intent intent = new Intent("com.obtatec.aora.market.action.INSTALLAPK");
			 intent.putExtra("apkpath", targetFile.getAbsolutePath());
			 context.sendBroadcast(intent);
			 lastInstallPath = targetFile.getAbsolutePath();
		 } else {
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
			 context.startActivity(intent);			 
		 }	
	 }
	
	public void setOnDownLoadListener(OnDownLoadListener l) {
		listener = l;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object resultObject){
		super.onPostExecute(resultObject);
		// Clears the title only when the context is an Activity; any other context fails the cast
		// and the exception is swallowed.
		try{((Activity) this.context).setTitle("");}catch(Exception e){}
		int[] result = (int[])resultObject;
		// On failure the listener is told, the notification is removed, a toast names the app and
		// any partial file is deleted.
		if(result[0]== -1){
			if (listener != null) {
				listener.onDownloadFailed();
			}
			notificationManager.cancel(result[1]);
			Toast.makeText(this.context, "[" + this.appTitle + "]下载失败", Toast.LENGTH_LONG).show();
			if(targetFile != null && targetFile.exists()){
				targetFile.delete();
			}
		}else{
			if (listener != null) {
				// The success callback runs before the install check, with the package name read
				// from the downloaded archive.
				String packageName = getPackageNameFromApk(context, targetFile.getAbsolutePath());
				listener.onDownloadSucceeded(packageName, adInfo);
			}
			notificationManager.cancel(result[1]);

			// Only files ending in "apk" that Utilities.isValidApk accepts are installed. An apk
			// that fails the check shows the failure toast, although onDownloadSucceeded has
			// already run. Other file types end silently.
			if ("apk".equalsIgnoreCase(this.fileExtension) && Utilities.isValidApk(context, targetFile.getAbsolutePath())) {
				installApk(context, targetFile);
			} else {
				if ("apk".equalsIgnoreCase(this.fileExtension)) {
					Toast.makeText(this.context, "[" + this.appTitle + "]下载失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Removing the key makes isDownloading false again, and a later task for the same ad takes
		// a fresh notification id.
		downloadIds.remove(this.downloadKey);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// values holds the percent and the notification id, in the order downloadFile publishes
		// them.
		this.updateProgressNotification((Integer) values[0], (Integer) values[1]);
	}
	
		@Override
	protected Object doInBackground(Object[] params) {
		return this.downloadFile((String) params[0]);
	}	
	
	protected void updateProgressNotification(Integer... progress){
		notification.setLatestEventInfo(context,this.appTitle, "已经下载  "+progress[0]+"%", pendingIntent);
		notificationManager.notify(progress[1], notification);
	}
}
