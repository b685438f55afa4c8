/*
 * Keeps the calendar pager and its recycled month views in step. Each page change picks the shared
 * view for the new position by modulo and tells it whether the user moved one page forward, one
 * page back, or further. It then records that page as current and asks a CalendarActivity host to
 * reload the month.
 */
package com.quarebex.bchat.calendar.widget;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.quarebex.bchat.calendar.CalendarActivity;

/**
 * 日历 ViewPager 的翻页监听：向后翻一页显示下一个月，向前翻一页显示上一个月，
 * 其它跳转（年月选择框之后的 +2）跳到首选项 yearT/monthT 的年月。
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

	private Activity activity;
	/**
	 * Same array object the adapter returns from getAllItems, so an index here matches the view
	 * the adapter placed at that page.
	 */
	private CalendarView[] mShowViews;
	/**
	 * 调用方都从第 498 页开始
	 */
	private int mCurrIndex = 498;

	public CalendarViewPagerLisenter(Activity activity,
			CustomViewPagerAdapter<CalendarView> viewAdapter) {
		super();
		this.activity = activity;
		this.mShowViews = viewAdapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		// Uses the same modulo as the adapter, so with 3 views page 499 uses mShowViews[1] (499 %
		// 3 = 1).
		CalendarView view = mShowViews[position % mShowViews.length];
		if (position == mCurrIndex + 1) {
			view.rightSilde();
		} else if (position == mCurrIndex - 1) {
			view.leftSilde();
		} else if (position != mCurrIndex) {
			view.jumpSilde();
		}
		// Updated only after the direction checks, because they compare against the previous page.
		mCurrIndex = position;
		// 日程日历：换月后重新加载该月有日程的日期和选中日的日程
		if (activity instanceof CalendarActivity) {
			((CalendarActivity) activity).loadMonth(false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
