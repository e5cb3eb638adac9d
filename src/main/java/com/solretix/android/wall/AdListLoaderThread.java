/*
 * Loads the next page of ads for MoreAdActivity in the background and posts it to pollHandler. On
 * a first online pass it fetches and decrypts the list, with up to two tries. It then drops
 * installed apps and ids already shown, splits ads by showType into the page list and the
 * loadedAds sliding list, and caches both, plus the next-page command, in AdDatabase. Otherwise it
 * replays cached pages in savedPages order. A result goes out as message 2 followed by empty
 * message 4, and message 1 signals that there is no next-page command.
 */
package com.solretix.android.wall;

import android.os.Message;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.StringUtil;

import java.util.ArrayList;

/**
 * 获取广告列表线程
 */
class AdListLoaderThread extends Thread {
	
	final MoreAdActivity activity;
	/**
	 * A non-null string passed in is treated as an already decrypted response, and the request is
	 * skipped.
	 */
	private String responseStr;

	public AdListLoaderThread(MoreAdActivity activity, String str) {
		this.activity = activity;
		responseStr = str;
	}

	@Override
	public void run() {
		if (activity.hasNetwork) {
			ArrayList loadResult = new ArrayList();// 取到的数据放到List里
			ArrayList slidingResult = new ArrayList();
			if (activity.isFirst) {
				if (responseStr == null) {
					String url = "http://aw.adserver.example/adreq/a/r/adm.action";
					// The test-mode or emulator check picks the test endpoint here and the debug
					// key below, so the response is always decrypted with the key that matches
					// where it came from.
					if (DeviceInfo.isTestMode() || DeviceInfo.isEmulator(MoreAdActivity.activeContext)) {
						url = "http://aw.adserver.example/adreq/a/t/testadm.action";
					}
					// The first non-null response is decrypted and ends the loop. If both tries
					// return null, nothing is parsed, and message 2 still goes out with an empty
					// list.
					for (int j = 0; j < 2; j++) {
						responseStr = NetRequest.requestAdList(MoreAdActivity.activeContext,
								Boolean.valueOf(activity.imageLoaded),
								url, activity.adId, activity.pageNumber,
								activity.nextPageCommand);
						if (responseStr != null) {
							if (DeviceInfo.isTestMode()
									|| DeviceInfo.isEmulator(MoreAdActivity.activeContext)) {
								responseStr = DesCrypto.decryptDesFromBase64(
										responseStr, AdRequestBuilder.debugEncryptionKey);
							} else {
								responseStr = DesCrypto.decryptDesFromBase64(
										responseStr, AdRequestBuilder.altEncryptionKey);
							}
							break;
						}
					}
				}
				if (responseStr != null) {
					// A missing "aa" value means there is no further page: pageNumber becomes -1,
					// message 1 is sent, and no list is posted.
					activity.nextPageCommand = ResponseParser.getValue(responseStr, "aa");
					if (activity.nextPageCommand == null) {
						activity.pageNumber = -1;
						Message msg = Message.obtain();
						msg.what = 1;
						activity.pollHandler.sendMessage(msg);
						return;
					}
					// "bb" must parse as an integer; a NumberFormatException is not caught here.
					activity.pageNumber = Integer
							.parseInt(ResponseParser.getValue(responseStr, "bb"));
					ArrayList listTemp = ResponseParser.parseAdList(responseStr, "cc");
					// 过滤掉已经安装的应用并去掉重复的广告
					ArrayList slidingAd = new ArrayList();
					// The size before merging lets the check below tell whether this page added
					// only sliding ads.
					int filteredCount = activity.loadedAds.size();
					String allPkg = DeviceInfo.getInstalledPackageList(MoreAdActivity.activeContext);
					for (int k = 0; k < listTemp.size(); k++) {
						String pkg = ((AdItem) listTemp.get(k))
								.getPackageName();
						// The installed packages are tested by substring. An empty package name
						// gives indexOf 0, so it is the isEmpty test that keeps ads without a
						// package.
						if (allPkg.indexOf(pkg) == -1
								|| StringUtil.isEmpty(pkg)) {
							// Ids already in shownAds are skipped. shownAds is only extended after
							// the loop, so repeats inside one response are not filtered against
							// each other.
							if (!activity.shownAds
									.contains(((AdItem) listTemp.get(k))
											.getId())) {
								slidingAd.add(((AdItem) listTemp.get(k))
										.getId());
								// showType "2" goes to the sliding list loadedAds. Any other
								// value, including null, goes to this page's list.
								if (!"2".equals(((AdItem) listTemp
										.get(k)).getShowType()))
									loadResult.add(listTemp.get(k));
								else
									activity.loadedAds.add((AdItem) listTemp.get(k));
							}
						}
					}
					// Set only when the page produced no list items but did add sliding ads. For
					// example, loadedAds growing from 3 to 5 with an empty page gives true.
					if (loadResult.isEmpty()
							&& activity.loadedAds.size() > filteredCount)
						activity.reloadNeeded = true;
					else
						activity.reloadNeeded = false;
					activity.shownAds.addAll(slidingAd);

					try {
						// The old page cache is wiped once per stale cycle, and not after a
						// fallback to cache (loadFailed). The sliding table is always rewritten in
						// full from loadedAds, while page rows build up keyed by pageNumber.
						if (activity.cacheStale
								&& !activity.loadFailed) {
							// 清除广告信息表中的数据
							AdDatabase.clearTable(
									MoreAdActivity.activeContext,
									"AdInfoMore");
							AdDatabase.clearTable(
									MoreAdActivity.activeContext, "page");
							activity.cacheStale = false;
						}
						AdDatabase.clearTable(
								MoreAdActivity.activeContext,
								"AdInfosSlidingPic");
						// 存储广告信息实体
						AdDatabase.saveAdInfos(MoreAdActivity.activeContext,
								loadResult, "AdInfoMore", "" + activity.pageNumber);
						AdDatabase.saveAdInfos(MoreAdActivity.activeContext,
								activity.loadedAds, "AdInfosSlidingPic", "");
						AdDatabase.savePageCommand(MoreAdActivity.activeContext,
								"" + activity.pageNumber, activity.nextPageCommand);
					} catch (Exception e) {
						// Database errors are only printed, so the page is still posted.
						e.printStackTrace();
					}
				}
			} else {
				// Replays the cached page at savedPageIndex, marks its ads as shown, and moves to
				// the next saved page.
				if (activity.savedPageIndex < activity.savedPages.size()) {
					slidingResult = AdDatabase
							.loadAdInfosByPage(
									MoreAdActivity.activeContext,
									"AdInfoMore",
									(String) activity.savedPages
											.get(activity.savedPageIndex));
					for (int i = 0; i < slidingResult.size(); i++) {
						activity.shownAds.add(((AdItem) slidingResult
								.get(i)).getId());
					}
					activity.pageNumber = Integer
							.parseInt((String) activity.savedPages
									.get(activity.savedPageIndex));
					activity.savedPageIndex = activity.savedPageIndex + 1;
				} else if (activity.savedPages.size() > 0) {
					// The cache is used up: restore the last page number and the saved command,
					// and set loadFailed and isFirst so that the next run fetches from the network
					// after the cached pages, then return without posting.
					activity.pageNumber = Integer
							.parseInt((String) activity.savedPages
									.get(activity.savedPages.size() - 1));
					activity.nextPageCommand = AdDatabase
							.loadCommand(MoreAdActivity.activeContext);
					activity.loadFailed = true;
					activity.isFirst = true;
					responseStr = null;
					MoreAdActivity.loadThread = null;
					return;
				}
				// The sliding list is replaced from the database on each replay.
				activity.loadedAds = AdDatabase.loadAdInfos(
						MoreAdActivity.activeContext, "AdInfosSlidingPic");// 再加载一次
				if (slidingResult.isEmpty() && activity.loadedAds.size() > 0)
					activity.reloadNeeded = true;
				else
					activity.reloadNeeded = false;
			}
			Message msg = Message.obtain();
			// Message 2 carries loadResult on a network pass and slidingResult on a cache replay;
			// message 4 always follows it.
			if (activity.isFirst)
				msg.obj = loadResult;
			else
				msg.obj = slidingResult;
			msg.what = 2;
			activity.pollHandler.sendMessage(msg);
			activity.pollHandler.sendEmptyMessage(4);
		} else {// 没有网络连接
			ArrayList result = new ArrayList();
			// With no network, only cached pages are replayed. Once they run out, pageNumber
			// becomes -1 and nothing is posted.
			if (activity.savedPageIndex < activity.savedPages.size()) {
				result = AdDatabase
						.loadAdInfosByPage(
								MoreAdActivity.activeContext,
								"AdInfoMore",
								(String) activity.savedPages
										.get(activity.savedPageIndex));
				activity.savedPageIndex = activity.savedPageIndex + 1;
			} else {
				activity.pageNumber = -1;
				return;
			}
			activity.loadedAds = AdDatabase.loadAdInfos(
					MoreAdActivity.activeContext, "AdInfosSlidingPic");// 再加载一次
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = 2;
			activity.pollHandler.sendMessage(msg);
			activity.pollHandler.sendEmptyMessage(4);
		}
		if (activity.adList != null && !activity.adList.isEmpty())
			activity.firstPage = false;
		MoreAdActivity.loadThread = null;
	}
}
