/*
 * Translates ViewPager page changes into month moves on the CalendarViewSet pages. A move of
 * exactly one page forward or back steps the month. Any other change jumps to the year and month
 * in the preferences yearT/monthT. mCurrIndex must match the pager's starting page, or the first
 * change is read as a jump.
 */
package com.quarebex.bchat.calendar.setting;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;

/**
 * 自定义日期日历的翻页监听：向后翻一页显示下一个月，向前翻一页显示上一个月，
 * 其它跳转到首选项 yearT/monthT 的年月。
 */
public class CalendarViewPagerLisenterSet implements ViewPager.OnPageChangeListener {

	private Activity activity;
	/**
	 * The pager has far more pages than views, so pages share these views by index modulo their
	 * count.
	 */
	private CalendarViewSet[] mShowViews;
	/**
	 * 调用方从第 498 页开始
	 */
	private int mCurrIndex = 498;

	public CalendarViewPagerLisenterSet(Activity activity,
			CustomViewPagerAdapter<CalendarViewSet> viewAdapter) {
		super();
		this.activity = activity;
		this.mShowViews = viewAdapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		// For example, with three views, page 499 uses view 499 % 3 = 1.
		CalendarViewSet view = mShowViews[position % mShowViews.length];
		if (position == mCurrIndex + 1) {
			view.rightSilde();
		} else if (position == mCurrIndex - 1) {
			view.leftSilde();
		} else if (position != mCurrIndex) {
			view.jumpSilde();
		}
		// The new page is remembered so the next change is measured from it.
		mCurrIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
