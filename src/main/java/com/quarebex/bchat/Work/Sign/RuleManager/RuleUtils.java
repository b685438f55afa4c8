/*
 * Helpers for attendance rule times held as milliseconds since midnight. They derive default start
 * and end times from a chosen time, convert between "HH:mm" strings and that millisecond form, map
 * weekday codes "1" to "7" to labels, and give a millisecond value one day after today's date. All
 * members are static, and the two time methods read the public time constants.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.text.TextUtils;

import com.quarebex.bchat.utils.TimeUtils;

import java.util.Calendar;

public class RuleUtils {

    //18:59
    public static long time1 = 68340000;
    //23:00
    public static long time2 = 82800000;
    //23:58
    public static long time3 = 86280000;
    //23:59
    public static long time4 = 86340000;

    /**
     * 得到开始时间
     * @param startTime
     */
    public static long getStartTime(long startTime) {
        // Start is one hour after the given time, clamped near midnight: above 23:58 it becomes
        // 23:59, and from 23:00 on it becomes 23:58. For example, 32400000 (09:00) gives 36000000
        // (10:00).
        if (startTime > time3) {
            return time4;
        } else if (startTime >= time2) {
            return time3;
        } else {
            return startTime + 60 * 60 * 1000;
        }
    }

    /**
     * 得到结束时间
     * @param endTime
     */
    public static long getEndTime(long endTime) {
        // End is five hours after the given time. 18:59 gives 68340000 + 18000000 = 86340000,
        // exactly time4, so any later time is clamped to time4.
        if (endTime > time1) {
            return time4;
        } else {
            return endTime + 5 * 60 * 60 * 1000;
        }
    }


    public static String[] weekArray = {
            "日", "一", "二", "三", "四", "五", "六"
    };


    /**
     * Parses "H:mm" into milliseconds since midnight, so "08:30" gives (8*3600 + 30*60)*1000 =
     * 30600000. Null or empty input yields 0, and text without a colon or with non-numeric parts
     * throws.
     */
    public static long getHourMinuteLong(String hhmm){
        if(TextUtils.isEmpty(hhmm)) return 0;
        long millisecondTime = 0;
        String[] array = hhmm.split(":");
        int hourint = Integer.parseInt(array[0]);
        int minuteint = Integer.parseInt(array[1]);
        millisecondTime = (hourint * 60 * 60 + minuteint * 60) * 1000;
        return millisecondTime;
    }

    /**
     * Reverses getHourMinuteLong and drops seconds: 30600000 is 510 minutes, so hour 8 and minute
     * 30. Hours are not wrapped at 24.
     */
    public static String getHourMinuteString(long milliseconds) {
        //毫秒转为分钟
        long minuteLong = milliseconds / 60000;
        long h = minuteLong / 60;
        long m = minuteLong % 60;
        return TimeUtils.one2Two(Integer.parseInt(h + ""))+":"+TimeUtils.one2Two(Integer.parseInt(m + ""));
    }

    /**
     * Maps "1" to "6" onto weekArray[1..6] and "7" onto weekArray[0]. Any other value, including
     * null, gives an empty string.
     */
    public static String getWeekString(String week){
        if("1".equals(week)){
            return weekArray[1];
        }else if("2".equals(week)){
            return weekArray[2];
        }else if("3".equals(week)){
            return weekArray[3];
        }else if("4".equals(week)){
            return weekArray[4];
        }else if("5".equals(week)){
            return weekArray[5];
        }else if("6".equals(week)){
            return weekArray[6];
        }else if("7".equals(week)){
            return weekArray[0];
        }else{
            return "";
        }
    }

    public static long getTomorrowTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Formats today's date as yyyy-MM-dd, lets TimeUtils parse it back to a millisecond value
        // for that date, then adds exactly 24 hours.
        return TimeUtils.stringToLongByFormat(
                (calendar.get(Calendar.YEAR))+"-"+ TimeUtils.one2Two(calendar.get(Calendar.MONTH) + 1) + "-" + TimeUtils.one2Two(calendar.get(Calendar.DAY_OF_MONTH)),
                "yyyy-MM-dd")+24*60*60*1000;
    }
}
