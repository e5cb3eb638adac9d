/*
 * Process-wide download manager. addTaskAndStart checks for a duplicate, a network and free space,
 * then posts the task map to a background HandlerThread, which builds a MarketDownloadTask and
 * calls startDownload. startDownload registers the task in a package-keyed table and an ordered
 * vector, assigns a save path and submits a MarketDownloadThread to a two-thread pool, recording
 * it in taskList. The internal listener takes worker callbacks, stores state, throttles progress
 * and fans out to registered UI listeners. Pause, delete and remove cancel the worker; most
 * methods lock the manager instance.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理类
 */
public class MarketDownloadManager {
	private String TAG = "MareketDownloadManager---";
	
	private MarketDownUtil downloadUtil;
	
	private Handler loadTaskHandler;
	
	public final static int MAX_TASK_CNT = 2;
	public static final String DATA_KEY_LIST_POSITION = "list_position";
	private static MarketDownloadManager instance;
	private long refreshTime;
	private Context context;
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * that call must come from a thread with a Looper. Messages here are only logged.
	 */
	private Handler handler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			Bundle bundle=msg.getData();
			String packageName_tem ="";
			MarketDownloadTask task_item=null;
			if(bundle != null){
				// The value under DATA_KEY_LIST_POSITION is read as a package name and used only
				// for the log line.
				packageName_tem = bundle.getString(DATA_KEY_LIST_POSITION);
				if(taskList_for_apdater != null && packageName_tem != null && taskList_for_apdater.containsKey(packageName_tem)){
					task_item = taskList_for_apdater.get(packageName_tem);
				}
			}
		
			Log.v(TAG, "autoInstall---packageName--"+packageName_tem+"-"+task_item);
			switch (msg.what) {
			case 0:
				Log.v(TAG, "HANDLE_WHAT_NOSDCARD--");
				break;
			case 3:
				Log.v(TAG, "HANDLE_WHAT_NONET--");
				break;
			case 2:
				Log.v(TAG, "HANDLE_WHAT_CREATE_ERROR--");
				break;
			case 4:
				Log.v(TAG, "HANDLE_WHAT_TIMEOUT--");
				break;	
			case 6:
				Log.v(TAG, "HANDLE_WHAT_SIZE_ERROR--");
				break;
				
			case 7:
				Log.v(TAG, "HANDLE_WHAT_SDSIZE_LACK--");
				break;
			
			case 8:
				Log.v(TAG, "HANDLE_WHAT_INSIZE_LACK--");
				break;
				
			case 9:
				Log.v(TAG, "HANDLE_WHAT_CREATE_ERROR--");
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	

	
	
	private MarketDownloadThread.MarketDownloadListener listener = new MarketDownloadThread.MarketDownloadListener() {

		@Override
		public void onPercentChange(MarketDownloadTask aTask, int aLoaded) {
			
			long newTime = System.currentTimeMillis();
			// refreshTime is shared by all tasks: calls at 0, 400 and 1100 ms after a refresh pass
			// only at 1100, so one task's update can hide another's for up to a second. A value of
			// 100 always passes, so completion is always shown.
			if (newTime - refreshTime >= 1000 || aLoaded == 100) {
				aTask.setDownloadPercent(aLoaded);
				refreshProgress(aTask);
				refreshTime = newTime;
			}
		}
	
		@Override
		public void onStateChange(MarketDownloadTask aTask, int aState) {
			// The state is stored before the switch so the refreshUI call at the end reports the
			// new state.
			aTask.setDownloadState(aState);
			switch (aState) {
			case MarketDownloadTask.STATE_COMPLETE_INSTALLED:
				aTask.setDownloading(false);
				// An installed task leaves the tables without deleting its file, because issdpath
				// is false.
				removeTask(aTask,false);
				break;
			case MarketDownloadTask.STATE_COMPLETE_NOT_INSTALLED:
				aTask.setDownloading(false);
				break;
			case MarketDownloadTask.STATE_START:
				aTask.setDownloading(true);
				break;
			case MarketDownloadTask.STATE_DOWNLOAD_COMPELTE:
				// The broadcast is sent only for tasks with a positive integral, and only once
				// registerLister has supplied a context.
				if(aTask.getIntegral() > 0) {// 有积分的任务下载完成后发送广播
					Intent intent = new Intent("ACTION_DOWNLOAD_COMPLETED");
					intent.setData(Uri.parse("package:" + aTask.getPackageName()));
					intent.putExtra("integral", aTask.getIntegral());
					intent.putExtra("package_name", aTask.getPackageName());
					intent.putExtra("soft_id", aTask.getSoftId());
					if(context != null) {
						context.sendBroadcast(intent);
					}
				}		
				
				aTask.setDownloading(false);
				break;
			case MarketDownloadTask.STATE_ERROR:
				// deleteTask only cancels the worker and drops its taskList entry, so the failed
				// task stays listed and resumeOrRetryTask can start it again.
				deleteTask(aTask);
				break;
			}
			refreshUI(aTask);
		}

	};
	
	private ExecutorService iExecutor;

	/**
	 * Holds a task only while its worker is submitted; startDownload checks this map to avoid
	 * submitting a second worker for the same task.
	 */
	private Hashtable<MarketDownloadTask, IMarketNet> taskList;
	/**
	 * Keyed by package name; membership here is what isTaskRunning and isTaskExist treat as a
	 * known task, including paused or failed ones.
	 */
	private Hashtable<String, MarketDownloadTask> taskList_for_apdater;
	private Vector<MarketDownloadTask> taskList_for_manager;
	private List<UiDownloadListener> uiListeners ;
	private List<UiDownloadListener> uiProgressListeners ;
	
	/**
	 * 非UI线程做一些数据的初始化处理
	 */
	private AddTaskThread handlerThread;

	private MarketDownloadManager() {
		// With two threads, at most two downloads run at once; further workers queue in the
		// executor after reporting STATE_WAITTING.
		iExecutor = Executors.newFixedThreadPool(MAX_TASK_CNT);
		taskList = new Hashtable<MarketDownloadTask, IMarketNet>();
		taskList_for_apdater = new Hashtable<String, MarketDownloadTask>();
		taskList_for_manager = new Vector<MarketDownloadTask>();
		uiListeners = new ArrayList<UiDownloadListener>();
		uiProgressListeners = new ArrayList<UiDownloadListener>();
		handlerThread = new AddTaskThread();
		handlerThread.start();
		// getLooper waits until the started thread has its looper, so loadTaskHandler is ready
		// when the constructor returns.
		loadTaskHandler = new Handler(handlerThread.getLooper(),handlerThread);
	}

	public static MarketDownloadManager getInstance() {
		if (instance == null) {
			instance = new MarketDownloadManager();
		}
		return instance;
	}
	
	/**
	 * Returns the live vector, not a copy, so callers see and can change manager state.
	 */
	public Vector<MarketDownloadTask> getAllTask_manager(){
		return taskList_for_manager;
	}
	
	public Hashtable<String, MarketDownloadTask> getAllTask(){
		return taskList_for_apdater;
	}
	
	public MarketDownloadTask getTaskByPackagename(String packagename){
		MarketDownloadTask task_item= null;
		Hashtable<String, MarketDownloadTask> task_box =  getAllTask();
		if(task_box != null && task_box.containsKey(packagename)){
			task_item = task_box.get(packagename);
		}
		return task_item;
	}

	public  synchronized void addTaskAndStart(Context context,HashMap<String,String> task_item) {
		// installTask also uses downloadUtil, which is set only here, so addTaskAndStart must run
		// before installTask.
		downloadUtil = MarketDownUtil.getInstance(context);
		
		conditionJudgment(task_item,context);

	}
	
	private synchronized void conditionJudgment(HashMap<String,String> task_item,Context c){
		if((isTaskExist(task_item.get("packagename")))){//先判断任务是否存在；
			Log.v(TAG, "task---has---exist-"+task_item.get("packagename"));
		}else{//第一步是不是存在；
			boolean network_active  = NetConfig.isNetworkActive(c);
			// Without a network the request is dropped with no message or state change.
			if(!network_active){//第二步是不是有网络；
				
			}else{
				// A missing or non-numeric "appsize" makes parseInt throw. On insufficient space,
				// availableSizeDetection has already posted its code to handler.
				boolean isSizeBig=downloadUtil.availableSizeDetection(Integer.parseInt(task_item.get("appsize")), handler,false);
				if(isSizeBig){//第三步是不是存储空间够大；
					// Task creation moves to the AddTaskThread, which rechecks for duplicates
					// before calling startDownload.
					loadTaskHandler.sendMessage(loadTaskHandler.obtainMessage(0, new MessageHold(task_item,c)));
				}else
					return;
			}
		}
	}
	

	private boolean isTaskExist(String pacakage_name) {
		return taskList_for_apdater.containsKey(pacakage_name);
	}

	/**
	 * 获取任务数
	 * @return
	 */
	public int getTaskCount() {
		return (taskList_for_manager != null)?taskList_for_manager.size():0;
	}

	/**
	 * startDownload
	 * 
	 * @param aTask
	 */
	public synchronized void startDownload(Context context,
			MarketDownloadTask aTask,boolean isByMe) {
		
		
		Log.v(TAG,"start--download--"+aTask.getPackageName());
		
		
		// Reporting STATE_ERROR through the listener also runs deleteTask and refreshUI.
		if(NetConfig.getNetMode(context).equals(NetConfig.NONETWORK)){
			listener.onStateChange(aTask, MarketDownloadTask.STATE_ERROR);
			return;
		}
		
		String url = aTask.getUrl();
		// The case-insensitive "http" prefix admits both http and https URLs.
		if(url==null || "".equals(url) || !url.toLowerCase().startsWith("http")){
			Log.v(TAG,"start--download--url-not-correct-"+aTask.getPackageName());
			return;
		}
		
		MarketDownloadThread net = null;
		String save_to = null;
		
		// isByMe is true for new tasks from AddTaskThread and false for resumes, which are already
		// in the tables and keep their save path.
		if(isByMe){
			taskList_for_apdater.put(aTask.getPackageName(), aTask);
			taskList_for_manager.add(aTask);
			Log.v(TAG,"start--download--"+taskList_for_manager.size());
		}
		
		net = createRunningTask(context,aTask);
		
		if(isByMe){
			save_to = downloadUtil.getTempApkPath(aTask.getPackageName());	//新任务才生成路径		
			// On a path error the task stays in both tables but no worker is submitted, and code 2
			// is posted to handler.
			if (MarketDownUtil.DOWNLOAD_CREATE_FOLDER_ERROR.equals(save_to)) {
				handler.sendEmptyMessage(2);
				return;
			}else{
				aTask.setSaveFilePath(save_to);
			}
		}
		
		// A task that already has a worker is not submitted again, so repeated starts of a queued
		// task do nothing.
		if(taskList.get(aTask) ==null){
			listener.onStateChange(aTask, MarketDownloadTask.STATE_WAITTING);
			taskList.put(aTask, net);
			iExecutor.submit(net);
		}
		
	}

	/**
	 * 
	 * 停止当前任务
	 * @return
	 */
	public  boolean removeTask(MarketDownloadTask aTask,boolean issdpath) {
		// The file delete runs on its own thread, so it does not block the caller while the
		// manager lock is held.
		synchronized (this) {
			if (isTaskRunning(aTask)) {
				taskList_for_manager.remove(aTask);
				taskList_for_apdater.remove(aTask.getPackageName());
				
				if(taskList.containsKey(aTask)){
					IMarketNet iMarket = taskList.get(aTask);
					taskList.remove(aTask);
					if (iMarket != null) {
						iMarket.cancel();
						Log.v(TAG,"stop--task--"+aTask.getPackageName());
					}				
				}
				
				if(aTask.getSaveFilePath() != null && issdpath){
					final File delFile = new File(aTask.getSaveFilePath());
					new Thread(new Runnable() {
						@Override
						public void run() {
							delFile.delete();
						}
					}).start();
				}
				
				Log.v(TAG,"stop--task--"+aTask.getPackageName());
			
				return true;
			} else {
				BaseLog.print("DownloadManager#stopTask :  task did't start");
				return false;
			}
		}
	
	}

	/**
	 * 暂停任务
	 * @param aTask
	 */
	public synchronized void pauseTask(MarketDownloadTask aTask) {
		// Locks both the manager and the task. The task stays in the tables, so resumeOrRetryTask
		// can restart it later.
		synchronized (aTask) {
			if (isTaskRunning(aTask)) {
				IMarketNet iMarket=taskList.get(aTask);
				taskList.remove(aTask);
				if(iMarket != null){
					iMarket.cancel();
					iMarket=null;
					listener.onStateChange(aTask, MarketDownloadTask.STATE_PAUSE);
					Log.v(TAG,"pause--task--"+aTask.getPackageName());
				}
				
				Log.v(TAG,"pause--task--"+iMarket);
			} else {
				BaseLog.print("MarketDownloadManager-pauseTask :  task did't start");
			}
		}
	}
	
	/**
	 * 删除任务
	 * @param aTask
	 */
	public synchronized void deleteTask(MarketDownloadTask aTask) {
			// Unlike removeTask, this keeps the task in both tables and leaves its file in place.
			if (isTaskRunning(aTask)) {
				IMarketNet iMarket=taskList.get(aTask);
				taskList.remove(aTask);
				if(iMarket != null){
					iMarket.cancel();
					Log.v(TAG,"delete--task--"+aTask.getPackageName());
				}

			}
	}
	/**
	 * 继续或重试任务
	 * @param aTask
	 * @param c
	 */
	public boolean resumeOrRetryTask(MarketDownloadTask aTask,Context c) {
		boolean rel = false;
			// A task in STATE_START is left alone; any other state restarts it through
			// startDownload with isByMe false, which reuses its save path.
			if (aTask.getDownloadState() != MarketDownloadTask.STATE_START) {
				
				if (isTaskRunning(aTask)) {
					startDownload(c,aTask,false);
					Log.v(TAG,"resume--"+aTask.getPackageName());
					rel = true;
				} else {
					BaseLog.print("DownloadManager#resumeTask :  task did't start");
				}
			}
			
			return rel;

	}

	/**
	 * 安装已下载的APK，文件不存在时移除任务
	 * @param aContext
	 * @param task_item
	 * @param isFromNotification
	 */
	public void installTask(Context aContext, MarketDownloadTask task_item,boolean isFromNotification) {

		if (task_item != null) {
			Log.v(TAG,"---installDownload---"+task_item.getSaveFilePath());
			
			// The internal-space check runs before the installer starts. A missing file removes
			// the task together with its path, then refreshes listeners with a null task.
			if(task_item.getSaveFilePath() != null && new File(task_item.getSaveFilePath()).exists()){
				Log.v(TAG,"---installDownload---"+task_item.getSaveFilePath());
				boolean isSizeBig=downloadUtil.availableSizeDetection(task_item.getAppSize(), handler,true);
				if(isSizeBig){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					if(isFromNotification){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else{
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					
					intent.setDataAndType(Uri.parse("file://"+ task_item.getSaveFilePath()),"application/vnd.android.package-archive");
					
					// Starting an activity from a non-Activity context without
					// FLAG_ACTIVITY_NEW_TASK throws AndroidRuntimeException, so the retry sets
					// that flag.
					try {
						aContext.startActivity(intent);
					} catch (AndroidRuntimeException are) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						aContext.startActivity(intent);
					}
				}	
			}else{
				removeTask(task_item,true);
				refreshUI(null);
			}
		}
	}

	/**
	 * 按照包名安装
	 * @param packageName
	 */
	public void installByPackageName(String packageName) {
		Hashtable<String, MarketDownloadTask> tasklist = getAllTask();
		if(tasklist != null && tasklist.containsKey(packageName)){
			MarketDownloadTask task_item = tasklist.get(packageName);
			// Uses the context stored by registerLister, which stays null until a listener has
			// been registered.
			installTask(context,task_item, true);
		}
	}	
	
	
	/**
	 * Task正在运行中？
	 * 
	 * @param aTask
	 * @return
	 */
	private synchronized boolean isTaskRunning(MarketDownloadTask aTask) {
		if(taskList_for_apdater == null || aTask == null){
			return false;
		}
		// Known tasks count as running whatever their state, including paused, failed or completed
		// but not installed.
		return taskList_for_apdater.containsKey(aTask.getPackageName());
	}

	/**
	 * createRunningTask
	 * 
	 * @param aTask
	 * @return
	 */
	private synchronized MarketDownloadThread createRunningTask(Context context, MarketDownloadTask aTask) {
		// Each worker gets the manager's handler for error codes and the shared listener for state
		// and progress.
		MarketDownloadThread net = new MarketDownloadThread(context, aTask, handler);
		Log.v(TAG, "URL------" + aTask.getUrl());
		net.setURL(aTask.getUrl());
		net.setDownloadListener(listener);
		return net;

	}
	
	// synchronized, as refreshUI and refreshProgress, which walk the lists on download threads
	public synchronized void registerLister(Context c ,UiDownloadListener lis){
		// The most recent registration's context replaces any earlier one and is used for install
		// and broadcast calls.
		context = c;
		if(!uiListeners.contains(lis))
			uiListeners.add(lis);
	}
	
	public synchronized void unregisterLister(UiDownloadListener lis){
		if(uiListeners.contains(lis))
			uiListeners.remove(lis);
	}
	public synchronized void registerProgressLister(UiDownloadListener lis){
			if(!uiProgressListeners.contains(lis))
						uiProgressListeners.add(lis);
	}
	
	public synchronized void unregisterProgressLister(UiDownloadListener lis){
			if(uiProgressListeners.contains(lis))
						uiProgressListeners.remove(lis);
	}
	
	
	public MarketDownloadThread.MarketDownloadListener getListener(){
		return listener;
	}
	
	/**
	 * Callbacks run on whatever thread reports the change while the manager lock is held, so a
	 * slow listener stalls every synchronized manager call.
	 */
	private synchronized void refreshUI(MarketDownloadTask task){
		for(UiDownloadListener lis : uiListeners)
			lis.onRefresh(task);
		
	}
	
	private synchronized void refreshProgress(MarketDownloadTask task){
		for(UiDownloadListener lis : uiProgressListeners)
			lis.onRefresh(task);
		
	}	
	
	/**
	 * 非UI线程创建下载任务并开始下载
	 */
	private class AddTaskThread extends HandlerThread implements Handler.Callback {
		
		public AddTaskThread() {
			super("LoadIconHandlerThread");
		}
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 0 messages carrying a MessageHold are posted to this handler, so the cast
			// is not checked.
			MessageHold currentDown = (MessageHold) msg.obj;
			Context c = currentDown.context;
			MarketDownloadTask task = new MarketDownloadTask(currentDown.task_item);
			// an add of the same package made before the first one got here is dropped
			if (!isTaskExist(task.getPackageName())) {
				startDownload(c, task, true);
			}
			return true;
		}
	}
	/**
	 * Carries the task map and context from conditionJudgment across to the AddTaskThread.
	 */
	private class MessageHold {
		public MessageHold(HashMap<String, String> task_item, Context context) {
			this.context = context;
			this.task_item = task_item;
		}
		
		Context context;
		HashMap<String, String> task_item;
	}
	/**
	 * onRefresh can receive null, as installTask does after removing a task whose file is gone.
	 */
	public interface UiDownloadListener {
		public void onRefresh(MarketDownloadTask task);
	}
}
