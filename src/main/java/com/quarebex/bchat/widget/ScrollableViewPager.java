/*
 * Lets swipe paging be switched off. While the flag is false, both touch hooks return false
 * without calling ViewPager, so no drag ever starts. setCurrentItem still changes pages.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指滑动翻页的 ViewPager (setCurrentItem 仍可翻页)
 */
public class ScrollableViewPager extends ViewPager {

	private boolean scrollble = true;

	public ScrollableViewPager(Context context) {
		super(context);
	}

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param scrollble
	 *            false 时不能滑动翻页
	 */
	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	public boolean isScrollble() {
		return scrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollble) {
			// Not intercepting leaves the events with the child views.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollble) {
			// Returning false also declines the rest of any gesture that reaches this view.
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
