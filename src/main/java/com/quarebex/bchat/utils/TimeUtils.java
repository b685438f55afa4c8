/*
 * Converts between epoch-millisecond timestamps, calendar fields and date strings, and renders
 * durations as hour and minute text. Every method is static, and those that parse or format build
 * a new SimpleDateFormat on each call, so no formatter is shared between calls. Parsing and
 * formatting use the JVM's default time zone and locale. Most results are milliseconds, but
 * stringToLongMD returns seconds and longToString accepts either unit.
 */
package com.quarebex.bchat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Patterns without a year: strings parsed with them resolve to the year 1970.
     */
    public static final String  DATE_PATTERN         = "MM-dd";
    public static final String  DATE_TIME_PATTERN    = "MM-dd HH:mm";
    public static final String  PATTERN_MONTH_DAY    = "MM月dd日";

    public static final String  DATE_TIME_NORMAL = "yyyy-MM-dd HH:mm";

    public static final String  ISO_DATE_PATTERN     = "yyyy-MM-dd";
    public static final String  PATTERN_HOUR_MINUTE = "HH:mm";
    /**
     * Output has no year, so timestamps from different years can give the same text.
     */
    public static String getTimeDefaultString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        String date = sdf.format(new Date(time));
        return date;
    }

    public static String getTimeymd(){
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_PATTERN);
        String date= sdf.format(new Date(time));
        return date;
    }

    /**
     * Month is 1-based because the text is parsed with MM. Seconds are fixed at zero. Parsing is
     * lenient by default, so out-of-range fields roll over: month 13 becomes January of the next
     * year.
     */
    public static long dateToLong(int year, int month, int day,
                                  int hour, int minute) {
        StringBuffer sbDate = new StringBuffer();
        sbDate.append(month).append("/").append(day).append("/").append(year)
                .append(" ").append(hour).append(":").append(minute).append(":")
                .append("00");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date orderDate = null;
        try {
            orderDate = sdfDate.parse(sbDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long lTime = orderDate.getTime();
        return lTime;
    }

    /**
     * The pattern has no year, so the parsed year is 1970. For example, "03-05 08:30" gives March
     * 5, 1970 at 08:30, local time.
     */
    public static long stringToLong(String strDate) {

        SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_TIME_PATTERN);
        Date orderDate = null;
        try {
            orderDate = sdfDate.parse(strDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparsable date: " + strDate, e);
        }

        long lTime = orderDate.getTime();
        return lTime;
    }

    /**
     * The format string is passed to SimpleDateFormat unchecked. A malformed pattern throws
     * IllegalArgumentException from the constructor, before any parsing happens.
     */
    public static long stringToLongByFormat(String strDate ,String format) {

        SimpleDateFormat sdfDate = new SimpleDateFormat(format);
        Date orderDate = null;
        try {
            orderDate = sdfDate.parse(strDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparsable date: " + strDate, e);
        }

        long lTime = orderDate.getTime();
        return lTime;
    }
    public static long stringToLongMD(String strDate) {

        SimpleDateFormat sdfDate = new SimpleDateFormat(ISO_DATE_PATTERN);
        Date orderDate = null;
        try {
            orderDate = sdfDate.parse(strDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparsable date: " + strDate, e);
        }

        // Divided by 1000, so unlike the other parsers this one returns whole seconds.
        long lTime = orderDate.getTime() / 1000;
        return lTime;
    }

    public static String getFormatTimeByPattern(long mtime,String pattern){
        Date time = new Date(mtime);
        String newTimes = new SimpleDateFormat(pattern).format(time);
        return newTimes;
    }

    /**
     * Same as the five-argument overload, but the caller supplies the seconds.
     */
    public static long dateToLong(int year, int month, int day,
                                  int hour, int minute, int second) {
        StringBuffer sbDate = new StringBuffer();
        sbDate.append(month).append("/").append(day).append("/").append(year)
                .append(" ").append(hour).append(":").append(minute)
                .append(":").append(second);
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date orderDate = null;
        try {
            orderDate = sdfDate.parse(sbDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long lTime = orderDate.getTime();
        return lTime;
    }

    /**
     * Adds 1,000,000 ms (about 16.7 minutes) of slack before the whole-day test. A gap of
     * 85,400,000 ms becomes 86,400,000, which divides to 1 and returns true.
     */
    public static boolean  isBetweenOneDay(long remindTime, long taskTime) {
        long betweenTime = (taskTime-remindTime+1000000);
        if (betweenTime / (86400000) >= 1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Fields are appended unpadded, unlike TimeChangeStrCN.
     */
    public static String dateToString(int year, int month, int day) {

        StringBuffer sbDate = new StringBuffer();
        sbDate.append(year).append("年").append(month).append("月")
                .append(day).append("日");
        return sbDate.toString();
    }
    /**
     * Pads month and day to two digits. Month 3 and day 7 give the suffix "-03-07" after the year.
     */
    public static String TimeChangeStr(int year, int month, int day) {

        StringBuffer sbDate = new StringBuffer();
        sbDate.append(year).append("-");
        if (month < 10) {
            sbDate.append("0").append(month).append("-");
        } else {
            sbDate.append(month).append("-");
        }
        if (day < 10) {
            sbDate.append("0").append(day);
        } else {
            sbDate.append(day);
        }
        return sbDate.toString();
    }
    public static String TimeChangeStrCN(int year, int month, int day) {

        StringBuffer sbDate = new StringBuffer();
        sbDate.append(year).append("年");
        if (month < 10) {
            sbDate.append("0").append(month).append("月");
        } else {
            sbDate.append(month).append("月");
        }
        if (day < 10) {
            sbDate.append("0").append(day).append("日");
        } else {
            sbDate.append(day).append("日");
        }
        return sbDate.toString();
    }

    public static String dateToString(int year, int month) {

        StringBuffer sbDate = new StringBuffer();
        sbDate.append(year).append("年").append(month).append("月");

        return sbDate.toString();
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", and 12 stays "12".
     */
    public static String one2Two(int num) {
        return (num < 10 ? ("0" + num) : ("" + num));
    }

    public static String longToString(long timestamp) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_NORMAL);
        // a 10-digit timestamp is taken as seconds, anything else as milliseconds
        if (String.valueOf(timestamp).length() == 10) {
            date = sdf.format(new Date(timestamp * 1000L));
        } else {
            date = sdf.format(new Date(timestamp));
        }
        return date;
    }

    /**
     * An invalid pattern throws IllegalArgumentException when the formatter is built.
     */
    public static String longToString(long timestamp, String pattern) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // a 10-digit timestamp is taken as seconds, anything else as milliseconds
        if (String.valueOf(timestamp).length() == 10) {
            date = sdf.format(new Date(timestamp * 1000L));
        } else {
            date = sdf.format(new Date(timestamp));
        }
        return date;
    }

    public static String formatDuring(long mss) {
        // Hours are not wrapped at 24, so 90,000,000 ms gives 25 hours and the result is "25:00".
        int hours = (int) (mss / 1000 / 60 / 60);
        // The remainder after whole hours, in minutes. Seconds are dropped.
        int minutes = (int) (mss % (1000 * 60 * 60) / (60 * 1000));
        String hhssTime = "";
        String hoursStr = hours + "";
        if (hours <= 9) {
            hoursStr = "0" + hours;
        }
        String minutesStr = minutes + "";
        if (minutes <= 9) {
            minutesStr = "0" + minutes;
        }
        hhssTime = hoursStr + ":" + minutesStr;
        return hhssTime;
    }

    public static String formatWorkTime(long mss){
        // Taken modulo one day, so whole days are discarded: 90,000,000 ms yields 1 hour, 0
        // minutes and 0 seconds. Each constant product fits in an int.
        long hours = mss%(1000 * 60 * 60 * 24)/(1000 * 60 * 60);
        long minutes =  mss%(1000 * 60 * 60)/(1000 * 60);
        long seconds =  mss%(1000 * 60)/(1000);
        return  hours+"小时"+minutes+"分钟"+seconds+"秒";
    }

    public static String HourAndMinute(long time) {
        // A non-negative input keeps the first prefix. A negative input is negated and switches to
        // the second prefix.
        String strTime = "早到";
        if (time < 0) {
            time = -time;
            strTime = "迟到";
        }
        // Whole minutes, truncated. For example, -5,400,000 ms becomes 90 minutes, so h is 1 and m
        // is 30.
        long justTime = time / 60000;
        long h = justTime / 60;
        long m = justTime % 60;
        // The hour part is omitted when under one hour.
        if (h == 0) {
            strTime += m + "分钟";
        } else
            strTime += h + "小时" + m + "分钟";
        return strTime;
    }
}
