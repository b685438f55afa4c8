/*
 * Calendar helpers for month grids and for dates written as year-month-day; string inputs go
 * through one strict parser, and weekday results count Sunday as 0 except getWeekNumber, which
 * maps Sunday to 7.
 */
package com.quarebex.bchat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历和考勤用的日期工具
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 某月的天数
	 * 
	 * @param month
	 *            1..12; 0 表示上一年的12月, 13 表示下一年的1月
	 */
	public static int getMonthDays(int year, int month) {
		// Any month above 12 becomes January of the next year and any below 1 becomes December of
		// the previous year, e.g. 14 gives January.
		if (month > 12) {
			month = 1;
			year += 1;
		} else if (month < 1) {
			month = 12;
			year -= 1;
		}
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so the Calendar holds exactly the 1st;
		// getActualMaximum then gives 28 or 29 for February depending on the year.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某月1号是星期几
	 * 
	 * @return 0..6, 星期日为 0
	 */
	public static int getWeekDayFromDate(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0..6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 规则里的星期 (1..7, 7为星期日) 转成日历的列 (0..6, 星期日为 0)
	 * 
	 * @return 列号; 不是 1..7 时为 -1
	 */
	public static int getWeekNumberInt(int week) {
		if (week == 7) {
			return 0;
		}
		if (week >= 1 && week <= 6) {
			return week;
		}
		return -1;
	}

	/**
	 * 日期 "yyyy-MM-dd" 是星期几
	 * 
	 * @return 0..6, 星期日为 0; 无法解析时为 -1
	 */
	public static int getWeekNumberStr(String date) {
		Calendar c = parse(date);
		if (c == null) {
			return -1;
		}
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 日期 "yyyy-MM-dd" 是星期几
	 * 
	 * @return "1".."7", 星期一为 "1", 星期日为 "7"; 无法解析时为 ""
	 */
	public static String getWeekNumber(String date) {
		Calendar c = parse(date);
		if (c == null) {
			return "";
		}
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return String.valueOf(week == 0 ? 7 : week);
	}

	/**
	 * 日期 ("yyyy-MM-dd" 或 "yyyy-M-d") 是星期几
	 * 
	 * @return "日", "一".."六" (跟在 "星期" 后面); 无法解析时为 ""
	 */
	public static String getWeek(String date) {
		Calendar c = parse(date);
		if (c == null) {
			return "";
		}
		return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 毫秒时间转年月 "yyyy-MM"
	 */
	public static String getDateNoTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
		return sdf.format(new Date(time));
	}

	private static Calendar parse(String date) {
		if (date == null) {
			return null;
		}
		// Month and day are accepted with or without a leading zero; non-lenient parsing rejects
		// month 13 or day 32 instead of rolling them over.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
		sdf.setLenient(false);
		try {
			Date d = sdf.parse(date.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}
