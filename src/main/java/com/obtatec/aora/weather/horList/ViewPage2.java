/*
 * A ViewPager offering the same jumpToIndex and OnIndexChangeListener calls as ViewPage,
 * forwarding them to setCurrentItem and onPageSelected.
 */
package com.obtatec.aora.weather.horList;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

/**
 * 代替horizontalListView，实现每次移动都结束在整数位置，水平滑动列表
 * 
 */
public class ViewPage2 extends ViewPager {

	// 缓存前后各显示的整数
	int bufferCount = 1;
	int left, top, right, bottom;
	Context context;
	BaseAdapter adapter;
	DataSetObserver dso;
	OnIndexChangeListener listener;
	int index = 0;

	public ViewPage2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ViewPage2(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	protected void initView() {

		// Setting this replaces any page-change listener set earlier; selected pages go to the
		// listener, scroll callbacks are ignored.
		setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onIndexChange(position);
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setOnIndexChangeListener(OnIndexChangeListener listener) {
		this.listener = listener;
	}

	public void jumpToIndex(final int index, final boolean isSmoth) {
		// isSmoth maps straight to ViewPager's smooth-scroll flag; selecting a different page this
		// way also reaches the listener through onPageSelected.
		setCurrentItem(index, isSmoth);
	}

	public interface OnIndexChangeListener {
		void onIndexChange(int index);
	}
}
