/*
 * Downloads an APK in an AsyncTask into "adApps" on external storage, shows progress in a
 * notification, then installs the file or reports a failure. The constructor builds the file name
 * from the URL and picks a notification id through the static activeTasks map. doInBackground
 * returns an int pair {status, notificationId} that onPostExecute reads; status -1 means failure,
 * and the map entry is removed there.
 */
package com.solretix.android.wall;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.ProxyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
* 支持通知栏进度显示的apk下载任务<br>
*/
class ApkDownloadTask extends AsyncTask{
	/**
	 * Counter seeded at random between 31000 and 32000. It is raised before each new URL takes an
	 * id, so ids start one above the seed.
	 */
	private static int notificationId = DeviceInfo.randomInt(31000, 32000);//通知ID
	private static int timeoutMillis = 30 * 1000;
	private NotificationManager notificationManager = null; 
	private PendingIntent pendingIntent;
	private String apkFileName;
	private File apkFile;
	private Context context;
	private String apkTitle;
	private Notification notification = null;
	private long contentLength;
	private OnDownLoadListener downloadListener;
	private AdItem adInfo = null;
	/**
	 * Maps each URL with a task in progress to its Integer notification id. The map is static, so
	 * all tasks in the process share it.
	 */
	static HashMap activeTasks = new HashMap();
	private String taskKey;
	/** 本任务的通知ID：同一地址的任务共用一个 */
	private int taskNotificationId;
	public ApkDownloadTask(Context context, String urls) {
		super();
		this.context = context;
		this.taskKey = urls;
		//检测sd卡剩余容量若<5M则提示
		if(DeviceInfo.isSpaceShort(5)){
			Toast.makeText(this.context,"您的储存卡容量已不足" + 5 + "M" ,Toast.LENGTH_LONG).show();
		}
		int index = urls.indexOf('?');
		if(index > 0) {
			this.apkFileName = urls.substring(urls.lastIndexOf('/', index) + 1, index) + ".apk";
		} else {
			this.apkFileName = urls.substring(urls.lastIndexOf('/') + 1, urls.length()) + ".apk";
		}
		this.apkTitle = apkFileName;
		this.apkFile = resolveApkFile(apkFileName);
		// The first task for a URL takes a fresh id, and a later task for the same URL reuses it,
		// so both update one notification.
		if(!activeTasks.containsKey(taskKey)) {
			notificationId++;
			activeTasks.put(taskKey, new Integer(notificationId));
			taskNotificationId = notificationId;
		} else {
			taskNotificationId = ((Integer)activeTasks.get(taskKey)).intValue();
		}
	}
	
	private File resolveApkFile(String apkFileName) {
		// The directory is created if absent.
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/adApps";
		File dir = new File(dirPath);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, apkFileName);
	}
   /**
    * 返回apk文件的包名<br>
    */
	public static String getPackageNameFromApk(Context context,String apkPath){
		// Returns "" when the archive cannot be parsed.
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);//获取Apk文件信息
        if(packageInfo != null)
        	return packageInfo.applicationInfo.packageName;
        return "";
	}

    /**
     * 下载文件
     * @param urls 文件URL
     * @return 错误码
     */
	protected Object downloadApk(String... urls){
		showNotification(android.R.drawable.stat_sys_download, "正在下载应用", "", taskNotificationId);
		int rs[] = new int[]{0,taskNotificationId};
		try {
			String url = urls[0];
			
			// A non-null proxy result connects to parsedurl[0] and sends parsedurl[1] as
			// X-Online-Host; otherwise the connection is direct.
			String[] parsedurl = ProxyHelper.getProxyInfo(context, url);
			HttpURLConnection conn;
			if(parsedurl != null){
				conn = (HttpURLConnection) new URL(parsedurl[0]).openConnection();
				conn.setRequestProperty("X-Online-Host", parsedurl[1]);
			}else{
				conn = (HttpURLConnection) new URL(url).openConnection();
			}  
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8"); 
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			// -1 when the server gives no length. It is kept so onPostExecute can compare it with
			// the file size.
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			this.contentLength = length;
			if (is != null) {
				// An older file with the same name is removed, so the write starts empty.
				if(apkFile.exists()) {
					apkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024];
				int currentLength = 0;
				int bytesToUpdate = 0;
				int j = 0;
				while((currentLength = is.read(buffer)) != -1) {
					fos.write(buffer, 0, currentLength);
					bytesToUpdate += currentLength;
					// Progress is published once every 41 reads of up to 1 KB, and only when the
					// length is known. For example, 512000 of 1024000 bytes gives 50.
					if(++j > 40 ){
						if(length > 0){
							float porgress = ((float)bytesToUpdate/(float) length)*100;
							publishProgress(new Integer[]{(int)(porgress), rs[1]});
							j = 0;
						}
					}
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception marks the result as failed.
			rs[0] = -1;
		}
		return rs;
	}

    /**
     * 安装apk
     */
	public void installApk(){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the package-archive type hands the file to the system installer.
			intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");  
			context.startActivity(intent);
		} catch (Exception e) {
			
		}
		
	}
	
    /**
     * 显示通知信息
     * @param iconId 图标ID
     * @param text 显示信息
     * @param intentAction  Intent动作 
     * @param notificationId 通知ID
     */
	public void showNotification(int iconId,String text,String intentAction,int notificationId){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//创建通知管理实例
		// A new Notification is built on each call and kept in the fields so progress updates
		// reuse it. The PendingIntent holds an Intent with only the given action.
		notification = new Notification(iconId, text , System.currentTimeMillis());//创建Notification实例
		Intent intent = new Intent();
		intent.setAction(intentAction);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);//创建PendingIntent实例
		notification.setLatestEventInfo(context, apkTitle, text, pendingIntent);//设置Notification实例的最新消息
		notificationManager.notify(notificationId, notification);//显示通知信息
	}

	/**
	 * 更新进度
	 */
	protected void updateProgressNotification(Integer... arg0) {
		// arg0 is {percent, notificationId}, as packed by downloadApk.
		notification.setLatestEventInfo(context, apkTitle, "已经下载  " + arg0[0] +"%", pendingIntent);
		notificationManager.notify(arg0[1], notification);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return downloadApk((String[])params);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		((Activity)context).setTitle("");
		int rs[] = (int[])result;
		
		if(rs[0] != -1){//下载成功
			if(downloadListener != null){
				String packageName = ApkDownloadTask.getPackageNameFromApk(context, apkFile.getAbsolutePath());
				downloadListener.onDownloadFinished(packageName, adInfo);
			}
			//取消通知栏消息
			notificationManager.cancel(rs[1]);
			//若文件大小相同（或服务器未给出大小）则自动安装
			if(contentLength < 0 || apkFile.length()==contentLength){
				installApk();
			}else{
				Toast toast = Toast.makeText(context, "[" + apkTitle + "]下载失败", Toast.LENGTH_LONG);
				toast.show();
			}
		} else{//下载失败
			if(downloadListener != null){
				downloadListener.onDownloadCancelled();
			}
			//取消通知栏消息
			notificationManager.cancel(rs[1]);
			Toast toast = Toast.makeText(context, "[" + apkTitle + "]下载失败", Toast.LENGTH_LONG);
			toast.show();
			// The partial file of a failed download is deleted.
			if(apkFile!= null && apkFile.exists()) {
				apkFile.delete();
			}
		}
		// The entry is removed, so the next task for this URL takes a new notification id.
		activeTasks.remove(taskKey);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgressNotification((Integer[])values);
	}
}
