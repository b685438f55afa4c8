/*
 * Holds the data for one calendar cell: the day number, the full date, and whether it belongs to
 * the page's month. The setters return the item so createPage can chain them.
 */
package com.quarebex.bchat.widget.calendar;

import java.util.Calendar;

/**
 * 日历卡片中的一个日期格子
 */
public class CardGridItem {

	private Integer dayOfMonth;
	private Calendar date;
	/**
	 * 属于本页月份的格子为 true，相邻月份补位的格子为 false
	 */
	private boolean enabled = true;

	public CardGridItem(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Integer getDayOfMonth() {
		return dayOfMonth;
	}

	public Calendar getDate() {
		return date;
	}

	public CardGridItem setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CardGridItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
}
