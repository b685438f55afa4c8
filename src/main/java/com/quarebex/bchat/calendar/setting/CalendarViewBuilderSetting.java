/*
 * Creates a batch of calendar views that share one callback, style and type, keeps the array, and
 * forwards style switches, return-to-today, data updates and redraws to every view or to the view
 * at a page index.
 */
package com.quarebex.bchat.calendar.setting;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 日历构造者<br/>
 * 
 */
public class CalendarViewBuilderSetting {
	/**
	 * Holds only the newest batch; another creation call replaces it, so older views no longer
	 * receive the bulk calls.
	 */
	private CalendarViewSet[] calendarViews;
	public CalendarViewSet[] createMassCalendarViews1(Context context, int count, int style, CalendarViewSet.CallBackSet callBack,
			int type) {
		calendarViews = new CalendarViewSet[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarViewSet(context, style, callBack, type);
		}
		return calendarViews;
	}

	public CalendarViewSet[] createMassCalendarViews1(Context context, int count, CalendarViewSet.CallBackSet callBack, int type) {
		return createMassCalendarViews1(context, count, CalendarViewSet.MONTH_STYLE, callBack, type);
	}
	
	public void swtichCalendarViewsStyle(int style) {
		// The bulk methods do nothing until a batch has been created.
		if (calendarViews != null) {
			for (int i = 0; i < calendarViews.length; i++) {
				calendarViews[i].switchStyle(style);
			}
		}
	}

	public void backTodayCalendarViews() {
		if (calendarViews != null) {
			for (int i = 0; i < calendarViews.length; i++) {
				calendarViews[i].backToday();
			}
		}
	}
	
	/**
	 * Only the view at page is called, but it writes numberList and daysMap into shared Constant
	 * fields that every view reads on its next fill.
	 */
	public void updateScheduleDaySet(List<String> numberList, Map<String, Boolean> daysMap,
			int col, int row, int page, boolean selectDay) {
		if(calendarViews != null) {
			calendarViews[page].update(numberList,daysMap, col, row, selectDay);
		}
	}
	
	public void update(int page) {
		calendarViews[page].update();
	}
}
