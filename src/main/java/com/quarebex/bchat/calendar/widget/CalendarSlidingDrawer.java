/*
 * A SlidingDrawer subclass for use in layouts; it adds no behaviour of its own.
 */
package com.quarebex.bchat.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * 日历下方的抽屉（把手加内容，内容盖在日历上）
 */
@SuppressWarnings("deprecation")
public class CalendarSlidingDrawer extends SlidingDrawer {

	/**
	 * This is the constructor used when the drawer is inflated from XML.
	 */
	public CalendarSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarSlidingDrawer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
