/*
 * Creates a batch of CalendarView instances for a pager and forwards backToday and update calls to
 * them. It keeps only the most recent batch.
 */
package com.quarebex.bchat.calendar.doim;

import android.content.Context;

import com.quarebex.bchat.calendar.widget.CalendarView;

/**
 * 日历构造者<br/>
 * 一次创建多个 CalendarView 供 ViewPager 循环使用，并对它们统一操作。
 */
public class CalendarViewBuilder {
	/**
	 * Holds the last array returned by createMassCalendarViews; it stays null until that method is
	 * called, and the other methods then do nothing.
	 */
	private CalendarView[] calendarViews;

	/**
	 * 创建 count 个日历视图，type 为初始日期的类型（见 CustomDate(int)）
	 */
	public CalendarView[] createMassCalendarViews(Context context, int count,
			CalendarView.CallBack callBack, int type) {
		// 每次调用都替换持有的数组，下面的方法只作用于最近一批
		calendarViews = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarView(context, callBack, type);
		}
		return calendarViews;
	}

	public void backTodayCalendarViews() {
		if (calendarViews != null) {
			for (int i = 0; i < calendarViews.length; i++) {
				// Each view rebuilds from CustomDate(type). The shown date is static in
				// CalendarView, so this resets one shared date once per view.
				calendarViews[i].backToday();
			}
		}
	}

	/**
	 * 标记第 page 个视图中有日程的日期；refresh 为 true 时重新选中 col/row 处的日期
	 */
	public void updateScheduleDay(String[] scheduleTotal, int col, int row,
			int page, Boolean refresh) {
		// A page outside the array is ignored rather than throwing.
		if (calendarViews != null && page >= 0 && page < calendarViews.length) {
			calendarViews[page].update(scheduleTotal, col, row, refresh);
		}
	}
}
