/*
 * Converts between date-time strings and Unix timestamps and formats the current date. Timestamps
 * are in seconds, except that timeCurrstampToTime takes milliseconds and timestampToTime(long)
 * accepts either. The shared sdf field, with the pattern "yyyy-MM-dd HH:mm", serves
 * timeToTimestamp, timestampToTime(long), timeCurrstampToTime and toDate, and through toDate also
 * isToday. The other methods build a new formatter on each call. Every formatter here uses the
 * JVM's default time zone.
 */
package com.quarebex.bchat.Work.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleTimeUtils {
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 日期时间 -->时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static Long timeToTimestamp(String time) {
		String re_time = null;
		Date d;
		try {
			d = sdf.parse(time);
			long l = d.getTime();
			// Milliseconds are divided by 1000 and truncated to whole seconds.
			re_time = String.valueOf(l / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Long.parseLong(re_time);
	}

	
	/**
	 * yyyyMMdd日期时间 -->时间戳
	 * 
	 * @param currentTime
	 * @return
	 */
	public static Long getTime(String currentTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Long time = null;
		Date d;
		try {
			d = sdf.parse(currentTime);
			long l = d.getTime();
			time = l / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays null when the string does not match yyyyMMdd, so the caller gets null rather than
		// an exception.
		return time;
	}
	
	
	/**
	 * 指定格式的日期时间 -->时间戳
	 * 
	 * @param currentTime
	 * @param simpleDateFormat
	 * @return
	 */
	public static Long getTime(String currentTime,String simpleDateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat);
		Long time = null;
		Date d;
		try {
			d = sdf.parse(currentTime);
			long l = d.getTime();
			time = l / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Same as above with a caller-supplied pattern: null on a parse failure.
		return time;
	}
	

	/**
	 * 时间戳--> 日期时间
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String timestampToTime(long timestamp) {
		String date;
		// Picks the unit by digit count. 1700000000 has 10 digits and is multiplied by 1000 as
		// seconds, while 1700000000000 has 13 and is used directly as milliseconds.
		if (String.valueOf(timestamp).length() == 10) {
			date = sdf.format(new Date(timestamp * 1000));
		} else {
			date = sdf.format(new Date(timestamp));
		}
		return date;
	}

	/**
	 * 时间戳--> 日期时间
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String timeCurrstampToTime(Long timestamp) {
		String date = sdf.format(new Date(timestamp));
		return date;
	}
	
	/**
	 * 时间戳--> 指定格式的日期时间
	 * 
	 * @param timestamp
	 * @param simpleDateFormat
	 * @return
	 */
	public static String timestampToTime(Long timestamp,String simpleDateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat);
		// Always treats the value as seconds, unlike the single-argument overload.
		String date = sdf.format(new Date(timestamp * 1000));
		return date;
	}

	/**
	 * 获取当前日期
	 * 
	 * @param fts如果为空取默认类型
	 *            yyyy-MM-dd
	 * @return
	 */
	public static String getCurrentDay(String... fts) {
		String ft = "yyyy-MM-dd";
		Date d = new Date(System.currentTimeMillis());
		// Only the first pattern is used; further arguments are ignored.
		if (fts.length > 0)
			ft = fts[0];
		SimpleDateFormat format = new SimpleDateFormat(ft);
		return format.format(d);
	}

	/**
	 * 判断给定字符串时间是否为今日
	 * 
	 * @param sdate
	 * @return boolean
	 */
	public static boolean isToday(String sdate) {
		boolean b = false;
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		// toDate needs the full yyyy-MM-dd HH:mm form, so a string with only a date fails to parse
		// and the method returns false.
		Date time = toDate(sdate);
		Date today = new Date();
		if (time != null) {
			// Compares only the day part by formatting both dates as yyyy-MM-dd.
			String nowDate = dateFormater.format(today);
			String timeDate = dateFormater.format(time);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 字符串转时间
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			date = sdf.parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 获取当前日期时间
	 * 
	 * @param fts如果为空取默认类型
	 *            yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String getCurrentDay2(String... fts) {
		String ft = "yyyy-MM-dd HH:mm";
		Date d = new Date(System.currentTimeMillis());
		if (fts.length > 0)
			ft = fts[0];
		SimpleDateFormat format = new SimpleDateFormat(ft);
		return format.format(d);
	}

}
