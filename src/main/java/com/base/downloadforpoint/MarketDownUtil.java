/*
 * Storage helpers for downloads. A lazily created singleton builds the temporary APK path under
 * the external storage root and reports free space on external and internal storage.
 * availableSizeDetection compares a required size with the relevant free space. When that space is
 * short, it posts a code to the given Handler (0 no mounted card, 7 external short, 8 internal
 * short) and returns false.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MarketDownUtil {
	/**
	 * 创建文件夹失败
	 */
	public static final String DOWNLOAD_CREATE_FOLDER_ERROR = "CFE";
	private String TAG = "MarketDownUtil--";
	/**
	 * Created on the first getInstance call and kept for the process, holding the context passed
	 * on that first call.
	 */
	private static MarketDownUtil instance;

	private Context context;
	private MarketDownUtil(Context context) {
		this.context = context;
	}

	public static MarketDownUtil getInstance(Context context) {
		if (instance == null)
			instance = new MarketDownUtil(context);
		return instance;
	}
	
	/**
	 * 获得临时APK路径 sd卡根目录/appProvider/download + 包名.apk
	 * 
	 * @return SD卡未挂载时返回 DOWNLOAD_CREATE_FOLDER_ERROR
	 */
	public String getTempApkPath(String packageName) {
		String apk_path = "";
		packageName = packageName + ".apk";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file name is appended to "/download" with no separator, so package "com.x" gives
			// <root>/<appProvider>/downloadcom.x.apk, a file directly inside folder.
			String folder = getSDPath() + "/" + MarketDownloadTask.appProvider;
			apk_path = folder + "/download";
			apk_path += packageName;
			// Because the file sits directly in folder, a package name containing separators or
			// ".." resolves to another parent directory and yields the error marker instead of a
			// path.
			if (!isInsideFolder(folder, apk_path)) {
				apk_path = DOWNLOAD_CREATE_FOLDER_ERROR;
			}
		} else {
			apk_path = DOWNLOAD_CREATE_FOLDER_ERROR;
		}
		return apk_path;
	}

	/**
	 * Compares canonical forms, so "." and ".." segments are resolved before the parent is
	 * matched; any IOException during resolution counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			File parent = new File(path).getCanonicalFile().getParentFile();
			return parent != null && parent.equals(new File(folder).getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * get path of sdcard
	 * 
	 * @return empty string if no sdcard is mounted
	 */
	public static String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
		}
		return sdDir;

	}
	
	public long getAvailableExternalMemorySize() {  
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
	        File path = Environment.getExternalStorageDirectory();  
	        StatFs stat = new StatFs(path.getPath());  
	        long blockSize = stat.getBlockSize();  
	        long availableBlocks = stat.getAvailableBlocks();  
	        // Both factors are long, so the product is computed in 64 bits: 1 000 000 blocks of
	        // 4096 bytes gives 4 096 000 000.
	        return availableBlocks * blockSize;  
	    } else {  
	        // A result of -1 signals unmounted external storage rather than zero free bytes.
	        return -1;  
	    }  
	}  	
	
	public long getAvailableInternalMemorySize() {  
	    File path = Environment.getDataDirectory();   
	    StatFs stat = new StatFs(path.getPath());  
	    long blockSize = stat.getBlockSize();  
	    long availableBlocks = stat.getAvailableBlocks();  
	    return availableBlocks * blockSize;  
	}  
    
    /**
     * Internal storage is checked whenever isInstall is true, even with a mounted card; external
     * storage is checked only for a mounted card when isInstall is false. Example: a 5 000 000
     * byte APK with 4 000 000 bytes free externally sends 7 and returns false. Because apk_size is
     * an int, sizes above about 2 GB cannot be passed.
     */
    public boolean availableSizeDetection(int apk_size,Handler handler,boolean isInstall){
    	Log.v(TAG, "availableSizeDetection----"+apk_size);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || isInstall) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !isInstall){
            	long availableExternal = MarketDownUtil.getInstance(context).getAvailableExternalMemorySize();
            	Log.v(TAG, "availableSizeDetection--availableExternal--"+availableExternal);
            	if(availableExternal < apk_size){
    				handler.sendEmptyMessage(7);// SD卡空间不足
    				return false;
            	}
            }else{
            	long availableInternal = MarketDownUtil.getInstance(context).getAvailableInternalMemorySize();
            	Log.v(TAG, "availableSizeDetection--availableInternal--"+availableInternal);
            	if(availableInternal < apk_size){
    				handler.sendEmptyMessage(8);// 内部存储空间不足
    				return false;
    		 }
	    }
        }else{
			handler.sendEmptyMessage(0);// 没有SD卡
			return false;
		}
		
		return true;
    }

	
}
