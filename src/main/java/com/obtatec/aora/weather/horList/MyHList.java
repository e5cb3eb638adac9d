/*
 * Shows adapter items as full-width pages inside a HorizontalScrollView and snaps to a whole page
 * whenever a touch ends. Each adapter position gets one LinearLayout page holder in the scroll
 * content, and initListData adds or removes holders to match the adapter count. jumpToIndex
 * scrolls to a page, fills that page and bufferCount neighbours on each side with adapter views,
 * and empties every other holder. The page width comes from the bounds saved in onLayout, so data
 * changes and layout changes both rebuild the holders and jump again.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obtatec.aora.weather.R;

/**
 * 代替horizontalListView，实现每次移动都结束在整数位置，水平滑动列表
 * 
 */
public class MyHList extends LinearLayout {

	HorizontalScrollView hlist;
	LinearLayout content;
	// 缓存前后各显示的整数
	int bufferCount = 1;
	/**
	 * Last bounds from onLayout; right - left is the page width used for every scroll offset and
	 * page index.
	 */
	int left, top, right, bottom;
	Context context;
	BaseAdapter adapter;
	/**
	 * Created on the constructing thread, so posted jumps run on that thread's message queue.
	 */
	Handler handler = new Handler();
	DataSetObserver dso;

	public MyHList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyHList(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	protected void initView() {

		hlist = (HorizontalScrollView) View.inflate(context, R.layout.my_h_list,
				null);

		hlist.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle every event; on release the
				// nearest page is computed from the scroll offset and scrolled to smoothly.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int index = getListIndex(hlist.getScrollX());
					jumpToIndex(index, true);
				}
				return false;
			}
		});

		content = (LinearLayout) hlist.findViewById(R.id.hlist_content);

		addView(hlist, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adapter = new MyHListAdapter(null, context);
	}

	/**
	 * 设置adapter并监听其数据变化
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Detaches the observer from the previous adapter so that adapter's changes no longer
		// rebuild this list.
		if (this.adapter != null && dso != null)
			this.adapter.unregisterDataSetObserver(dso);
		this.adapter = adapter;

		dso = new DataSetObserver() {
			@Override
			public void onChanged() {
				listChange();
				super.onChanged();
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		};
		this.adapter.registerDataSetObserver(dso);
		// After the first layout the pages are made here; before it, onLayout makes them.
		if (right != left)
			initListData();
		jumpToIndex(0, false);
	}

	/**
	 * 跳到下标index的列表内容，是否带平滑移动
	 * 
	 * @param index
	 * @param isSmoth
	 */
	public void jumpToIndex(final int index, final boolean isSmoth) {
		// Deferred by 10 ms, so the scroll and refill run after the current touch or layout call
		// returns. Example: index 3, bufferCount 1 and 5 items give min 2 and max 4; pages 2 to 4
		// are filled, 0 and 1 emptied.
		handler.postDelayed(new Runnable() {

			public void run() {
				if (isSmoth) {
					hlist.smoothScrollTo(index * (right - left),
							hlist.getScrollY());
				} else {
					hlist.scrollTo(index * (right - left), hlist.getScrollY());
				}
				int min = index - bufferCount >= 0 ? index - bufferCount : 0;
				int max = index + bufferCount >= adapter.getCount() ? adapter
						.getCount() - 1 : index + bufferCount;

				for (int i = 0; i < adapter.getCount(); i++) {
					if (i >= min && i <= max) {
						refreshItem(i);
					} else {
						clearItem(i);
					}
				}
			}
		}, 10);
	}

	protected void listChange() {
		// Reads the current page before rebuilding, so the list stays on it after a data change.
		// Before the first layout the width is 0: onLayout rebuilds then.
		if (right != left) {
			int nowIndex = getListIndex(hlist.getScrollX());
			initListData();
			jumpToIndex(nowIndex, false);
		}
	}

	/**
	 * 根据滑动位置返回当前应该显示的列表index
	 * 
	 * @param x
	 * @return
	 */
	protected int getListIndex(int x) {
		int screenW = right - left;

		int screenCount = adapter.getCount();
		// Rounds to the nearest page: with width 480, x = 1000 gives 2 (remainder 40), and x =
		// 1200 gives 3 (remainder 240 reaches half a page). The result is at most the adapter
		// count.
		int screenIndex = x / screenW;
		if (x - screenIndex * screenW >= screenW / 2) {
			screenIndex = screenIndex + 1 > screenCount ? screenCount
					: screenIndex + 1;
		}
		return screenIndex;
	}

	/**
	 * 根据adapter初始化列表内容
	 */
	protected void initListData() {
		if (adapter == null) {
			return;
		}
		int nowChildCount = content.getChildCount();
		int dataCount = adapter.getCount();
		// Only holders added here get the current size; existing holders keep the size they were
		// created with.
		if (nowChildCount > dataCount) {
			// 减少内容
			content.removeViews(dataCount, nowChildCount - dataCount);
		} else if (dataCount > nowChildCount) {
			// 增加内容
			for (int i = 0; i < dataCount - nowChildCount; i++) {
				LinearLayout itemContent = new LinearLayout(context);
				itemContent.setLayoutParams(new LinearLayout.LayoutParams(right
						- left, bottom - top));
				content.addView(itemContent);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Bounds are stored first because listChange reads them for the page width.
		left = l;
		top = t;
		right = r;
		bottom = b;
		// Rebuilds and fills the pages only when the size or position changed.
		if (changed)
			listChange();
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 更新下标index的内容为实际数据
	 * 
	 * @param index
	 */
	protected void refreshItem(int index) {
		LinearLayout itemC = (LinearLayout) content.getChildAt(index);
		if (itemC == null) {
			Log.i("MyHList", "refreshItem - itemC==null");
			return;
		}
		// The old child is passed as convertView so the adapter can reuse it; children are removed
		// only after getView, and before addView, because a view that still has a parent cannot be
		// added again.
		View itemView = adapter.getView(index, itemC.getChildAt(0), itemC);
		itemC.removeAllViews();
		if (itemView != null)
			itemC.addView(itemView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return;
	}

	/**
	 * 清空下标index的内容
	 * 
	 * @param index
	 */
	protected void clearItem(int index) {
		LinearLayout itemC = (LinearLayout) content.getChildAt(index);
		if (itemC == null) {
			Log.i("MyHList", "clearItem - itemC==null");
			return;
		}
		itemC.removeAllViews();
		return;
	}
}
