/*
 * Holds a serializable year, 1-based month, day and weekday. Constructors normalise the month by
 * one step across a year boundary and clamp the day to the month's length. The weekday is derived
 * through java.util.Calendar. The type constructor starts from today and may take the year and
 * month, or the full date, from preferences.
 */
package com.quarebex.bchat.calendar.doim;

import com.quarebex.bchat.utils.PreferenceUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 自定义的日期类：年、月（1-12）、日，以及星期（0 为周日）
 */
public class CustomDate implements Serializable {

	/**
	 * Fixes the serialized form so instances stay compatible when passed between screens.
	 */
	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;
	/**
	 * 0 is Sunday and 6 is Saturday, matching the column in CalendarView.
	 */
	public int week;

	public CustomDate(int year, int month, int day) {
		// 月份越界时换算到相邻的年份，日期落到该月的有效范围内
		if (month > 12) {
			// Wrapping is only one step: month 13 and month 14 both become January of the next
			// year, and any month below 1 becomes December of the previous year.
			month = 1;
			year++;
		} else if (month < 1) {
			month = 12;
			year--;
		}
		this.year = year;
		this.month = month;
		// Clamping follows the month fix; for example, day 31 with month 2 becomes 28 or 29,
		// depending on the year.
		this.day = clampDay(year, month, day);
		this.week = weekOf(this.year, this.month, this.day);
	}

	/**
	 * 按类型初始化日期。
	 * type 0：今天；若首选项 year/month 有值（年月选择框写入），则取该年月。
	 * type 1：上次选择的日期（首选项 mYear/mMonth/mDay），没有时取今天。
	 */
	public CustomDate(int type) {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		if (type == 0) {
			int prefYear = PreferenceUtil.getInt("year");
			int prefMonth = PreferenceUtil.getInt("month");
			// Only a positive year with a month from 1 to 12 replaces today's; the day stays
			// today's and is clamped below, so the 31st applied to April gives the 30th.
			if (prefYear > 0 && prefMonth >= 1 && prefMonth <= 12) {
				y = prefYear;
				m = prefMonth;
			}
		} else if (type == 1) {
			int prefYear = PreferenceUtil.getInt("mYear");
			int prefMonth = PreferenceUtil.getInt("mMonth");
			int prefDay = PreferenceUtil.getInt("mDay");
			// All three values must be valid for the saved date to be used; otherwise today is
			// kept whole.
			if (prefYear > 0 && prefMonth >= 1 && prefMonth <= 12 && prefDay > 0) {
				y = prefYear;
				m = prefMonth;
				d = prefDay;
			}
		}
		this.year = y;
		this.month = m;
		this.day = clampDay(y, m, d);
		this.week = weekOf(this.year, this.month, this.day);
	}

	/**
	 * 同年同月，换成指定的日
	 */
	public static CustomDate modifiDayForObject(CustomDate date, int day) {
		return new CustomDate(date.year, date.month, day);
	}

	/**
	 * 该月的天数
	 */
	public static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so getActualMaximum depends only on the year and
		// month set next.
		c.clear();
		// Calendar months are 0-based, so month 1 becomes 0.
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static int clampDay(int year, int month, int day) {
		int max = daysOfMonth(year, month);
		if (day > max) {
			return max;
		}
		if (day < 1) {
			return 1;
		}
		return day;
	}

	private static int weekOf(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		// Calendar.SUNDAY is 1, so subtracting 1 maps Sunday to 0 and Saturday to 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 同一天（不比较星期）
	 */
	public boolean isSameDay(CustomDate date) {
		// A null date is never the same day.
		return date != null && date.year == year && date.month == month
				&& date.day == day;
	}

	@Override
	public String toString() {
		// Fields are not zero-padded; month 3, day 5 prints as "year-3-5".
		return year + "-" + month + "-" + day;
	}
}
