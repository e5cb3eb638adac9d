/*
 * Same snapping page list as MyHList, but it remembers the current page and reports page changes
 * to an OnIndexChangeListener. jumpToIndex records the index and notifies the listener before the
 * deferred scroll; initIndex then fills the page and its bufferCount neighbours and empties the
 * rest. Data changes and layout changes rebuild the page holders and jump back to the stored index
 * rather than one read from the scroll offset. While the saved bounds are all zero, data changes
 * skip the rebuild and setAdapter skips building holders.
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
public class ViewPage extends LinearLayout {

	HorizontalScrollView hlist;
	LinearLayout content;
	// 缓存前后各显示的整数
	int bufferCount = 1;
	int left, top, right, bottom;
	Context context;
	BaseAdapter adapter;
	Handler handler = new Handler();
	DataSetObserver dso;
	OnIndexChangeListener listener;
	/**
	 * Last page passed to jumpToIndex; used to re-jump after data or layout changes and to tell
	 * whether a jump is a real page change.
	 */
	int index = 0;

	public ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ViewPage(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	protected void initView() {

		hlist = (HorizontalScrollView) View.inflate(context, R.layout.my_h_list,
				null);

		hlist.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int index = getListIndex(hlist.getScrollX());
					jumpToIndex(index, true);
				}
				return false;
			}
		});

		content = (LinearLayout) hlist.findViewById(R.id.hlist_content);

		addView(hlist, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 设置adapter并监听其数据变化
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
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
		if (!(left == 0 && top == 0 && right == 0 && bottom == 0)) {
			initListData();
		}
		// Fills pages around 0 without scrolling, without changing the stored index and without
		// calling the listener.
		initIndex(0, false);
	}

	/**
	 * 跳到下标index的列表内容，是否带平滑移动
	 * 
	 * @param index
	 * @param isSmoth
	 */
	public void jumpToIndex(final int index, final boolean isSmoth) {
		// The listener fires only when the index differs from the stored one, and before the
		// scroll runs; repeated jumps to the same page stay silent.
		if (listener != null && this.index != index) {
			listener.onIndexChange(index);
		}
		this.index = index;
		handler.postDelayed(new Runnable() {

			public void run() {
				if (isSmoth) {
					hlist.smoothScrollTo(index * (right - left),
							hlist.getScrollY());
				} else {
					hlist.scrollTo(index * (right - left), hlist.getScrollY());
				}
				initIndex(index, isSmoth);
			}
		}, 10);
	}

	private void initIndex(int index, boolean isSmoth) {
		if (adapter == null) {
			return;
		}
		// Clamps the fill range to 0..count-1: with 5 items and index 4, min is 3 and max 4, so
		// pages 0 to 2 are emptied.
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

	protected void listChange() {
		// All-zero bounds mean no layout has happened yet; onLayout rebuilds then.
		if (!(left == 0 && top == 0 && right == 0 && bottom == 0)) {
			initListData();
			jumpToIndex(index, false);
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
		int screenIndex = 0;
		// Zero width or an empty adapter returns 0 instead of dividing. With width 480 and 3
		// items, x = 1000 gives 2, and x = 1200 rounds up to 3, clamped to the last page 2.
		if (screenW != 0 && screenCount != 0) {
			screenIndex = x / screenW;
			if (x - screenIndex * screenW >= screenW / 2) {
				screenIndex = screenIndex + 1 > screenCount - 1 ? screenCount - 1
						: screenIndex + 1;
			}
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
		left = l;
		top = t;
		right = r;
		bottom = b;
		// Unlike data changes, this runs with no bounds check, and re-jumps to the stored page at
		// the new width so a resize keeps that page in view.
		if (changed) {
			initListData();
			jumpToIndex(index, false);
		}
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
			Log.i("MyHList", "refreshItem - itemC==null,index==" + index);
			return;
		}
		Log.i("MyHList", "refreshItem - itemC!=null,index==" + index);
		// The old child is passed back for reuse; removal comes after getView and before addView
		// because a view that still has a parent cannot be added again.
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

	public void setOnIndexChangeListener(OnIndexChangeListener listener) {
		this.listener = listener;
	}

	public interface OnIndexChangeListener {
		void onIndexChange(int index);
	}
}
