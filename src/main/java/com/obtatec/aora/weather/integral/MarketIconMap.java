/*
 * Caches decoded app icons and screenshots by package name in static maps of weak references, so
 * the garbage collector can reclaim them and a later lookup decodes again from a file. Files are
 * sought on the SD card path first, then the internal path, both built by GoApkDataMode. The
 * four-argument get posts a request to a dedicated HandlerThread, which waits while
 * GoApkDataMode.isBusy and then takes the bitmap from the cache or disk. When neither has it, the
 * thread extracts the icon from the installed package or queues a Task or DownloadTask on
 * ThreadPool. When a bitmap is found, it is set on the item and the caller's handler gets an empty
 * message with the given what.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.base.downloadforpoint.MarketDownloadTask;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 软件的Icon单实例
 */
public class MarketIconMap {
	/**
	 * Created on the first getInstance call; the Context passed then is kept, and later calls'
	 * contexts are ignored.
	 */
	private static MarketIconMap instance;
	/**
	 * Static, so entries are shared by all callers; get(String) locks on this map itself.
	 */
	private static final Map<String, WeakReference<Bitmap>> IconCache = new HashMap<String, WeakReference<Bitmap>>();
	private static final Map<String, WeakReference<Bitmap>> screenCache = new HashMap<String, WeakReference<Bitmap>>();
	/**
	 * Vector's methods are individually synchronized.
	 */
	private static final Vector <String> runIngList=new Vector<String>();
	private Context context;
	private Handler loadIconHandler;
	private GoIntegralSharePreference pref;
	private static final String CERTIFY_ICON_KEY = "certifiedIcon";
	private static final String NO_CERTIFY_ICON_KEY = "uncertifiedIcon";
	private BitmapFactory.Options option;
	private LoadIconHandlerThread handlerThread;

	private MarketIconMap(Context context) {
		this.context = context;
		pref = new GoIntegralSharePreference(context);
		option = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel, so a 72x72 icon takes 10368 bytes instead of 20736 in
		// ARGB_8888.
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		handlerThread = new LoadIconHandlerThread();
		handlerThread.start();
		// The thread is both looper owner and callback, so requests are handled one at a time in
		// arrival order on that thread.
		loadIconHandler = new Handler(handlerThread.getLooper(), handlerThread);
	}

	public static MarketIconMap getInstance(Context context) {
		if (instance == null) {
			instance = new MarketIconMap(context);
		}
		return instance;
	}

	/**
	 * Clears icons only; screenCache keeps its entries.
	 */
	public void clean() {
		IconCache.clear();
	}

	/**
	 * Always returns null; the result arrives later through item.setIcon and the handler. isLocal
	 * is false here, so a disk miss queues a Task rather than extracting from the installed
	 * package.
	 */
	public Bitmap get(String key, AppIconItem item, Handler handler, int what) {
		synchronized (IconCache) {
			loadIconHandler.sendMessage(loadIconHandler.obtainMessage(0,
					new MessageHold(key, item, handler, what, false)));
			return null;
		}
	}

	/**
	 * Lookup order is live cache entry, SD card file, internal file; null if the icon cannot be
	 * found or decoded.
	 */
	public Bitmap get(String key) {
		synchronized (IconCache) {
			Bitmap bitmap = null;
			WeakReference<Bitmap> wr = IconCache.get(key);
			if (wr != null) {
				bitmap = wr.get();
				if (bitmap != null) {
					return bitmap;
				}
			}
			boolean state = false;
			String path = null;
			// With no SD card, or no file there, state stays false and the internal path is tried.
			if (GoApkDataMode.isSDcardExist()) {
				path = GoApkDataMode.getIconPathBymPackageName(true, key);
				if (GoApkDataMode.isFileExist(path)) {
					state = true;
				}
			}

			if (!state) {
				path = GoApkDataMode.getIconPathBymPackageName(false, key);
				if (GoApkDataMode.isFileExist(path)) {
					state = true;
				}
			}

			if (state) {
				try {
					bitmap = BitmapFactory.decodeFile(path, option);
				} catch (OutOfMemoryError e) {
					GoLogUtil.e("MarketIconMap#get OutOfMemoryError -"
							+ e.fillInStackTrace().toString());
					IconCache.clear();
				} catch (Exception e) {
					GoLogUtil.e("MarketIconMap#get-"
							+ e.fillInStackTrace().toString());
				}
			}
			// Only successful decodes are cached, so a missing icon re-checks the disk on every
			// call.
			if (bitmap != null) {
				wr = new WeakReference<Bitmap>(bitmap);
				IconCache.put(key, wr);
			}
			return bitmap;
		}
	}

	public Bitmap getScreen(String key) {
		synchronized (screenCache) {
			Bitmap bitmap = null;
			WeakReference<Bitmap> wr = screenCache.get(key);
			if (wr != null) {
				bitmap = wr.get();
				if (bitmap != null) {
					return bitmap;
				}
			}

			boolean state = false;
			String path = null;
			if (GoApkDataMode.isSDcardExist()) {
				path = GoApkDataMode.getScreenPathBymPackageName(true, key);
				if (GoApkDataMode.isFileExist(path)) {
					state = true;
				}
			}

			if (!state) {
				path = GoApkDataMode.getScreenPathBymPackageName(false, key);
				if (GoApkDataMode.isFileExist(path)) {
					state = true;
				}
			}
			if (state) {
				try {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inPreferredConfig = Bitmap.Config.RGB_565;
					op.inPurgeable = true;
					op.inInputShareable = true;
					// A sample size of 2 halves each dimension: 480x800 decodes to 240x400, a
					// quarter of the pixels.
					op.inSampleSize = 2;
					InputStream is = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(is, null, op);
					is.close();
				} catch (OutOfMemoryError e) {
					GoLogUtil.e(e.fillInStackTrace().toString());
					screenCache.clear();
				} catch (Exception e) {
					GoLogUtil.e(e.fillInStackTrace().toString());
				}
			}
			if (bitmap != null) {
				wr = new WeakReference<Bitmap>(bitmap);
				screenCache.put(key, wr);
			}
			return bitmap;
		}
	}

	// Use Handler to switch loading Icon Thread.
	private class LoadIconHandlerThread extends HandlerThread implements
			Handler.Callback {

		public LoadIconHandlerThread() {
			super("LoadIconHandlerThread");

		}

		@Override
		public boolean handleMessage(Message msg) {
			// Polls every 100 ms, holding back every queued request until the flag clears.
			while (GoApkDataMode.isBusy) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			MessageHold hold = (MessageHold) msg.obj;
			if (hold.key.equals("com.lori.app_11101")) {
				GoLogUtil.v("11111");
			}
			Bitmap bitmap;
			// A live cached bitmap is applied at once, without touching disk.
			WeakReference<Bitmap> wr = IconCache.get(hold.key);// hold key是包名
			PackageManager pm = context.getPackageManager();
			if (wr != null) {
				bitmap = wr.get();
				if (bitmap != null) {
					if (hold.isDownloadTask) {
						hold.task_item.setIcon(bitmap);
					} else {
						hold.item.setIcon(bitmap);
					}
					if (hold.handler != null) {
						hold.handler.sendEmptyMessage(hold.what);
					}
					return true;
				}
			}
			// Repeats the cache check under the IconCache lock, then falls back to disk.
			bitmap = get(hold.key);
			if (bitmap == null) {
				// not Found Icon. need download it!
				if (hold.isLocal) {
					Bitmap bmp =GoApkDataMode.getIconFromPackageName(pm,
							hold.item.getPackageName());
					GoApkDataMode.saveImageFromBitmap(hold.item.getPackageName(), hold.item.getId(),
							bmp);
					if (hold.handler != null) {
						hold.handler.sendEmptyMessage(hold.what);
					}
				} else if (hold.isDownloadTask) {
					// Download tasks take the shared session id from GoMarketCache along with the
					// caller's handler and what.
					ThreadPool.getInstance().addTask(
							new DownloadTask(context, hold.task_item, GoMarketCache.getInstance(context).getSession_id(),
									hold.handler, hold.what, true));
				} else {
					ThreadPool.getInstance().addTask(
							new Task(context, hold.item, GoMarketCache.getInstance(context).getSession_id(),
									hold.handler, hold.what, true));
				}
			} else {
				if (hold.isDownloadTask) {
					hold.task_item.setIcon(bitmap);
				} else {
					hold.item.setIcon(bitmap);
				}
				if (hold.handler != null) {
					hold.handler.sendEmptyMessage(hold.what);
				}
			}

			return true;
		}
	}

	/**
	 * Returns the live shared Vector, not a copy.
	 */
	public Vector <String> getRuninglist() {
		return runIngList;
	}

	public void putRuningList(String str) {

		runIngList.add(str);
	}

	public boolean removeRunIngList(String str) {
		return runIngList.remove(str);
	}

	/**
	 * isDownloadTask chooses whether task_item or item receives the bitmap; the second constructor
	 * leaves item null and isLocal false.
	 */
	private class MessageHold {
		String key;
		AppIconItem item;
		Handler handler;
		int what;
		boolean isDownloadTask;
		boolean isLocal;
		MarketDownloadTask task_item;

		public MessageHold(String key, AppIconItem item, Handler handler,
				int what, boolean isLocal) {
			super();
			this.key = key;
			this.item = item;
			this.handler = handler;
			this.what = what;
			this.isDownloadTask = false;
			this.isLocal = isLocal;
			// Reads item.packageName, so this constructor needs a non-null item.
			GoLogUtil.e("MessageHold  ITEM_packageName", item.packageName);
		}

		public MessageHold(String key, MarketDownloadTask item,
				Handler handler, int what) {
			super();
			this.key = key;
			this.task_item = item;
			this.handler = handler;
			this.what = what;
			this.isDownloadTask = true;
		}

	}
}
