/*
 * Binds a vector of app entries into list rows that show icon, name, size, point reward and a
 * download button, and loads further pages on a background thread when the last row is drawn. The
 * button's drawable comes from the shared download manager's task state for the row's package. Two
 * listeners registered in the constructor turn task updates into messages for notifyHandler. That
 * handler posts state or progress notifications and, for state changes, refreshes the list.
 * release() must be called when the list is discarded: it unregisters both listeners and nulls the
 * shared fields, after which queued reports are dropped.
 */
package com.obtatec.aora.weather.integral;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.downloadforpoint.MarketDownloadManager;
import com.base.downloadforpoint.MarketDownloadTask;
import com.obtatec.aora.weather.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class GoIntegralAdapter extends BaseAdapter {
	private Context context;
	private Vector<GoAppItem> items;
	private byte type;
	private MarketIconMap iconMap;
	private GoApkDataMode dataMode;
	private LayoutInflater inflater;
	private Bitmap default_bitmap;
	private Handler handler;
	MarketDownloadManager dm;
	private View progressView;
	/**
	 * When true, the last row never becomes the loading footer and no further page is fetched.
	 */
	private boolean flag = false;
	/**
	 * Allows one page loader at a time: it is cleared before a loader thread starts and set again
	 * at the end of that thread's run().
	 */
	private boolean newThreadBool = true;
	/**
	 * Offset of the last page requested. Each load advances it by size before fetching and rolls
	 * it back if the fetch fails.
	 */
	private int index = 0;
	/**
	 * Page size, and also the minimum item count before the last row is replaced by the footer.
	 */
	private int size = 20;
	/**
	 * Finds the first item whose package name matches the task; currItem stays null if none does.
	 * It then passes state, percent and item to notifyHandler, so the notification is posted on
	 * the handler's thread rather than the caller's.
	 */
	MarketDownloadManager.UiDownloadListener progressL = new MarketDownloadManager.UiDownloadListener() {

		@Override
		public void onRefresh(MarketDownloadTask aTask) {

			int state = aTask.getDownloadState();
			int progress = aTask.getDownloadPercent();
			String pkgName = aTask.getPackageName();
			GoAppItem currItem = null;
			for (GoAppItem item : items) {
				if (item.getPackageName().equals(pkgName)) {
					currItem = item;
					break;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_STATE, state);
			bundle.putInt(KEY_PROGRESS, progress);
			bundle.putParcelable(KEY_APPITEM, currItem);
			Message msg = new Message();
			msg.obj = aTask;
			msg.setData(bundle);
			msg.what = MSG_PROGRESS;
			notifyHandler.sendMessage(msg);

		}
	};

	/**
	 * Same lookup as progressL but sent as MSG_STATE. A null task means a general change, so the
	 * list is refreshed directly instead.
	 */
	MarketDownloadManager.UiDownloadListener stateL = new MarketDownloadManager.UiDownloadListener() {
		@Override
		public void onRefresh(MarketDownloadTask aTask) {
			if (aTask == null) {
				notifyDataSetChanged();
				return;
			}
			int state = aTask.getDownloadState();
			int progress = aTask.getDownloadPercent();
			String pkgName = aTask.getPackageName();
			GoAppItem currItem = null;
			for (GoAppItem item : items) {
				if (item.getPackageName().equals(pkgName)) {
					currItem = item;
					break;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_STATE, state);
			bundle.putInt(KEY_PROGRESS, progress);
			bundle.putParcelable(KEY_APPITEM, currItem);
			Message msg = new Message();
			msg.obj = aTask;
			msg.setData(bundle);
			msg.what = MSG_STATE;
			notifyHandler.sendMessage(msg);

		}
	};
	protected Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			GoAppItem item = bundle.getParcelable(KEY_APPITEM);
			// a report still queued when release() ran is dropped with the list
			if (item != null && context != null) {
				// Falls back to waiting state and 0 percent when a key is missing from the bundle.
				int state = bundle.getInt(KEY_STATE, MarketDownloadTask.STATE_WAITTING);
				int progress = bundle.getInt(KEY_PROGRESS, 0);
				MarketDownloadTask task = (MarketDownloadTask) msg.obj;
				if (msg.what == MSG_STATE) {
					notifyState(state, progress, item, task);
				} else if (msg.what == MSG_PROGRESS) {
					notifyProgress(state, progress, item, task);
				}
			}
		}

	};

	NotificationManager nm;
	/**
	 * Bundle keys and message codes shared between the two listeners and notifyHandler.
	 */
	protected final String KEY_STATE = "downloadstate";
	protected final String KEY_PROGRESS = "downloadprogress";
	protected final String KEY_APPITEM = "downloadappitem";
	protected final int MSG_PROGRESS = 11;
	protected final int MSG_STATE = 22;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * The vector is kept by reference, so later additions to it show on the next
	 * notifyDataSetChanged. Both listeners are registered with the manager singleton here and stay
	 * registered until release().
	 */
	public GoIntegralAdapter(Context context_, Vector<GoAppItem> gamesItems,
			byte type_, Handler handler_, Bitmap defaultBitmap) {
		this.context = context_;
		this.items = gamesItems;
		this.type = type_;
		this.iconMap = MarketIconMap.getInstance(context_);
		this.dataMode = new GoApkDataMode(context_);
		this.inflater = LayoutInflater.from(context_);
		default_bitmap = defaultBitmap;
		this.handler = handler_;
		dm = MarketDownloadManager.getInstance();
		dm.registerProgressLister(progressL);
		dm.registerLister(context_, stateL);
	}

	public void release() {
		default_bitmap = null;
		context = null;
		items = null;
		iconMap = null;
		dataMode = null;
		inflater = null;
		handler = null;
		if (dm != null) {
			if (progressL != null) {
				dm.unregisterProgressLister(progressL);
			}
			if (stateL != null) {
				dm.unregisterLister(stateL);
			}
		}
		progressL = null;
		stateL = null;
		dm = null;

	}

	@Override
	public int getCount() {
		// Reports 0 after release() so the list draws no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public GoAppItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	/**
	 * Cached in the row view's tag so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView appName;
		public TextView apkSize;
		public ImageView downloadBtn;
		public int position = 0;
		public TextView integral;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= 20) {
			GoLogUtil.v("getview：：index=" + position);

		}
		ViewHolder holder = null;
		Bitmap bitmap = null;
		GoAppItem item = null;
		int pay = 0;
		// Positions beyond the vector leave item, holder and bitmap null, so the binding block
		// below is skipped.
		if (items != null && position < items.size()) {
			item = getItem(position);
			bitmap = item.getIcon();
			String packageName = item.getPackageName();
			pay = getAdjustAppStatus(item);
			// Icon lookup order: icon cached on the item, then iconMap by package and id key, then
			// the default bitmap. handler and the refresh code are passed so the map can report an
			// icon that arrives later.
			if (bitmap == null) {
				int what = GoApkDataMode.HANDLER_TYPE_LIST_ICON_REFRESH0;
				String key = GoApkDataMode.getMarketIconMapKey(packageName,
						item.getId());
				bitmap = iconMap.get(key, item, handler, what);
				if (bitmap != null) {
					item.setIcon(bitmap);
				} else {
					bitmap = default_bitmap;
				}
			}
			// Only a RelativeLayout is reused as a row. Any other recycled view gets a freshly
			// inflated row with a new holder.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {
				convertView = View.inflate(context, R.layout.integral_list_item,
						null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon_img);
				holder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.apkSize = (TextView) convertView
						.findViewById(R.id.app_size);
				holder.downloadBtn = (ImageView) convertView
						.findViewById(R.id.soft_list_install_button);
				holder.integral = (TextView) convertView
						.findViewById(R.id.app_integral);
				holder.position = 0;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		}
		// Footer case: last position, loading not disabled, at least size items, and not the
		// MANAGER_MYBE_LIKE list. With 40 items, position 39 shows the spinner instead of item 39.
		// With 15 items, no footer ever appears.
		if (position == items.size() - 1 && !flag && items.size() >= size && GoApkDataMode.MANAGER_MYBE_LIKE != type) {

			// One footer view is inflated once and returned for every footer request.
			if (progressView == null) {
				progressView = inflater.inflate(
						R.layout.progressbar_soft_list_view, null);
			}
			progressView.setPadding(0, 5, 0, 5);

			progressView.setTag(this);
			progressView.setClickable(false);
			progressView.setFocusable(false);
			progressView.setFocusableInTouchMode(false);

			convertView = progressView;

		} else {

			// Binds only when the item, holder and a bitmap are all present.
			if (items != null && position < items.size() && holder != null
					&& item != null && bitmap != null) {
				holder.icon.setImageBitmap(bitmap);

				holder.appName.setText(item.getAppName());

				holder.apkSize.setText(GoApkDataMode.formatFileSize(item
						.getAppSize()));

				holder.position = position;
				holder.integral.setText("首次安装可免费获" + item.getIntegral()
						+ "积分");
				holder.downloadBtn.setImageResource(pay);
				// The drawable id is also stored as the view id, so onClick can choose the action
				// from what the button currently shows.
				holder.downloadBtn.setId(pay);
				// The installed drawable disables the button. Every other drawable re-enables it,
				// since recycled rows may carry the old state.
				if (pay == R.drawable.soft_installed_iv) {
					holder.downloadBtn.setEnabled(false);
				} else {
					holder.downloadBtn.setEnabled(true);
				}
				if (type == GoApkDataMode.OTHER_MORE) {
					item.setTagId(71);
				}
				// the button id holds the drawable shown, which encodes the action
				holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MarketDownloadTask task;
						// Each case looks up the task by package name at click time. The default
						// case covers the plain download and install-button drawables and starts a
						// new task from the item's URL, size, package, points and id.
						switch (v.getId()) {
						case R.drawable.soft_paused_iv:
						case R.drawable.soft_retry_button:
							task = dm
									.getTaskByPackagename(getItem(position)
											.getPackageName());

							dm.resumeOrRetryTask(task, context);
							break;
						case R.drawable.soft_downloading_iv:
							task = dm
									.getTaskByPackagename(getItem(position)
											.getPackageName());

							dm.pauseTask(task);
							break;
						case R.drawable.soft_waiting_iv:
							task = dm
									.getTaskByPackagename(getItem(position)
											.getPackageName());
							// Deletes the waiting task and refreshes at once, so the row falls
							// back to the download drawable.
							dm.removeTask(task, true);
							notifyDataSetChanged();
							break;
						case R.drawable.soft_install_iv:
							dm.installByPackageName(getItem(position)
									.getPackageName());
							break;
						default:
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("downloadurl",
									getItem(position).getDownloadUrl());
							map.put("appsize", getItem(
									position).getAppSize()
									+ "");
							map.put("packagename",
									getItem(position).getPackageName());
							map.put("point", getItem(
									position).getIntegral()
									+ "");
							map.put("softid", getItem(
									position).getId());

							dm.addTaskAndStart(context, map);

							break;
						}

					}
				});

			}
		}
		/**
		 * 添加新线程
		 */
		if (items != null && position == items.size() - 1 && !flag
				&& newThreadBool) {
			// Cleared before the thread starts, so later getView calls for the same last row do
			// not start a second loader.
			newThreadBool = false;
			// release() clears the field while this thread may still load
			final GoApkDataMode dataMode = this.dataMode;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					Collection<GoAppItem> coll = null;
					// With size 20, the first load asks for offset 20, the next for 40.
					index = index + size;
					coll = dataMode.getIntegralList(index, size, handler,
							GoApkDataMode.HANDLER_TYPE_LIST_ICON_REFRESH0);

					Message msg;
					if (coll != null) {
						if (coll.size() > 0) {
							Bundle bundle = new Bundle();
							ArrayList<GoAppItem> list = new ArrayList<GoAppItem>();
							list.addAll(coll);
							bundle.putParcelableArrayList("ITEM", list);
							bundle.putInt("TYPE", type);
							

							// A page shorter than size is the last one: the host gets ENDRENOVATE.
							// A full page gets RENOVATE, so paging continues.
							if (coll.size() < size) {
								// 最后一次加载
								bundle.putInt("ID", GoApkDataMode.HANDLER_TYPE_LIST_ENDRENOVATE);
							} else {
								// 添加成功的ｉｄ
								bundle.putInt("ID", GoApkDataMode.HANDLER_TYPE_LIST_RENOVATE);
							}
							// Safe to clear because the items were copied into list before this.
							coll.clear();
							msg = new Message();
							// The adapter travels as msg.obj so the host can tell which list the
							// new items belong to.
							msg.obj = GoIntegralAdapter.this;
							msg.what = GoApkDataMode.HANDLER_TYPE_ADD_DATA;
							msg.setData(bundle);
							if (handler != null) {
								handler.sendMessage(msg);
							}
						} else {

							// An empty page also ends paging, but no items are sent with it.
							if (handler != null) {

								handler.sendMessage(handler.obtainMessage(
										GoApkDataMode.HANDLER_TYPE_LIST_ENDRENOVATE,
										GoIntegralAdapter.this));

							}
						}
					} else {
						index = index - size;// 失败的页下次重新加载
						if (handler != null) {// 加载失败id为2007
							handler.sendEmptyMessage(GoApkDataMode.HANDLER_TYPE_SERVICE_ERROR);
						}
					}

					// Re-arms loading whether the fetch succeeded, was empty or failed.
					newThreadBool = true;

				}
			});
			thread.start();
		}

		// Runs for every position, including the footer, before the view is returned.
		GoApkDataMode.controlOfPicturesMemory(position, items);// 控制图片
		GoApkDataMode.setListViewBackGround(convertView, position);
		return convertView;
	}

	/**
	 * 下载状态通知
	 */
	private void notifyState(int state, int progress, GoAppItem item,
			MarketDownloadTask task) {
		// The NotificationManager is fetched on first use and then kept.
		if (nm == null) {
			nm = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.tickerText = item.getAppName();
		String stateStr = "";
		Intent intent = new Intent();
		// Task states that end a download (installed, install result, error) remove the task from
		// the manager without the true flag used by the waiting-button removal. Only
		// download-complete triggers an install and points the notification's intent at the saved
		// package file.
		switch (state) {
		case MarketDownloadTask.STATE_WAITTING:
			stateStr = "等待下载";
			break;
		case MarketDownloadTask.STATE_PAUSE:
			stateStr = "下载暂停";
			break;
		case MarketDownloadTask.STATE_DOWNLOAD_COMPELTE:
			stateStr = "下载完成";
			dm.installByPackageName(item.getPackageName());
			intent.setAction(Intent.ACTION_VIEW);
			String path = task.getSaveFilePath();
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");

			break;
		case MarketDownloadTask.STATE_INSTALLED:
			stateStr = "已安装";
			dm.removeTask(task, false);
			break;
		case MarketDownloadTask.STATE_COMPLETE_INSTALLED:
			stateStr = "安装成功";
			dm.removeTask(task, false);
			break;
		case MarketDownloadTask.STATE_COMPLETE_NOT_INSTALLED:
			stateStr = "安装未成功";
			dm.removeTask(task, false);
			break;
		case MarketDownloadTask.STATE_START:
			stateStr = "下载中";
			break;
		case MarketDownloadTask.STATE_ERROR:
			stateStr = "下载出错了";
			dm.removeTask(task, false);
			break;
		default:
			break;

		}
		// For any state but download-complete, the pending intent wraps an empty Intent.
		PendingIntent pendIntent = PendingIntent.getActivity(this.context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this.context, item.getAppName(), stateStr,
				pendIntent);
		// The notification id is the item id parsed as a decimal integer, so state and progress
		// notices for one app replace each other. A non-numeric id throws NumberFormatException.
		nm.notify(Integer.valueOf(item.getId()), n);

		// Refreshes the rows so buttons pick up the new state through getAdjustAppStatus.
		this.notifyDataSetChanged();

	}

	/**
	 * 下载进度通知
	 */
	private void notifyProgress(int state, int progress, GoAppItem item,
			MarketDownloadTask task) {
		if (nm == null) {
			nm = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.tickerText = item.getAppName();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		String stateStr = "下载进度:";
		Intent intent = new Intent();
		PendingIntent pendIntent = PendingIntent.getActivity(this.context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this.context, item.getAppName(), stateStr
				+ progress + "%", pendIntent);
		nm.notify(Integer.valueOf(item.getId()), n);
	}

	/**
	 * Maps the item's download task state to the button drawable.
	 */
	protected int getAdjustAppStatus(GoAppItem item) {
		// Stays 0 for no match in the switch, such as the installed states, so the row's button
		// then shows no image.
		int showDrable = 0;
		String packageName = item.getPackageName();
		MarketDownloadTask task_item = null;
		// No task for the package means it has never been queued, or its task was removed, so the
		// download drawable is shown.
		if (dm.getAllTask().containsKey(packageName)) {
			task_item = dm.getAllTask().get(packageName);
		}

		if (task_item == null) {
			showDrable = R.drawable.soft_download_button;
		} else {
			switch (task_item.getDownloadState()) {
			case MarketDownloadTask.STATE_START:
				showDrable = R.drawable.soft_downloading_iv;
				break;
			case MarketDownloadTask.STATE_PAUSE:
				showDrable = R.drawable.soft_paused_iv;
				break;
			case MarketDownloadTask.STATE_WAITTING:
				showDrable = R.drawable.soft_waiting_iv;
				break;
			case MarketDownloadTask.STATE_COMPLETE_NOT_INSTALLED:
				showDrable = R.drawable.soft_install_button;
				break;
			case MarketDownloadTask.STATE_DOWNLOAD_COMPELTE:
				showDrable = R.drawable.soft_install_iv;
				break;
			case MarketDownloadTask.STATE_ERROR:
				showDrable = R.drawable.soft_retry_button;
				break;
			default:
				break;
			}
		}

		return showDrable;
	}

}
