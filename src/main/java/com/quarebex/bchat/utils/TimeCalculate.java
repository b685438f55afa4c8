/*
 * Converts between millisecond or second timestamps, calendar fields and display strings for chat,
 * call and work-time screens. The relative-time formatters getTime(Context,String), getMessageTime
 * and getGroupCallTime each turn their input into milliseconds and ask caculateDate for a
 * day-difference category. They then build text from string resources, using getTime(long) for the
 * clock time and timeToDate for older dates. caculateDate writes the shared static day field only
 * when it returns category 3, and each formatter reads that field straight after the call. The
 * remaining helpers build midnight or month-start timestamps with Calendar in the default time
 * zone and pad fields with addZero.
 */
package com.quarebex.bchat.utils;

import android.content.Context;

import com.quarebex.bchat.R;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeCalculate {
	/**
	 * Millisecond units; oneDay is 86,400,000 and is compared against gaps between two local
	 * midnights in caculateDate.
	 */
	private static long oneSecond = 1000;
	private static long oneMinute = oneSecond * 60;
	private static long oneHour = oneMinute * 60;
	private static long oneDay = oneHour * 24;
	/**
	 * Set by caculateDate only for category 3 (3 to 7 days back), so it holds the count from the
	 * most recent such call; the formatters read it right after calling caculateDate.
	 */
	private static int day;
	public static String getTimeFromStamp(long timeStamp){

		String returnTime = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(timeStamp);
		returnTime = sdf.format(date);

		return returnTime;
	}
	/**
	 * Strictly later only: equal stamps give false.
	 */
	public static boolean isBiger(long endStamp, long startStamp) {
		Timestamp  Timestamp1 = new Timestamp(endStamp);
		Timestamp  Timestamp2 = new Timestamp(startStamp);
		return Timestamp1.after(Timestamp2);
	}
	
	public static String getTime(Context context,String timeStamp ) {
		long currentTimeStamp = System.currentTimeMillis();
		// The input is seconds as a decimal string, and appending "000" multiplies it by 1000, so
		// "1700000000" becomes 1700000000000 ms; a non-numeric string makes parseLong throw
		// NumberFormatException.
		long mTimeStamp = Long.parseLong(timeStamp+"000");
		String returnTime = "";
		int type = caculateDate(mTimeStamp,currentTimeStamp);
		switch (type) {
		case 0:
			// Same-day text: under 60 s shows seconds, under 30 minutes shows minutes plus one (90
			// s gives 2), 30 to 60 minutes shows one hour, and later shows hours plus one. A stamp
			// later today gives a negative time and lands in the seconds branch.
			long time = currentTimeStamp - mTimeStamp;
			if((time/oneSecond)<60){
				returnTime = (int)(time/oneSecond)+context.getString(R.string.second)+context.getString(R.string.before);
			}else if((time/oneMinute)<30){
				returnTime = (int)(time/oneMinute+1)+context.getString(R.string.minute)+context.getString(R.string.before);
			}else if((time/oneMinute)<=60 && (time/oneMinute)>=30){
				returnTime = context.getString(R.string.one) + context.getString(R.string.hour) + context.getString(R.string.before);
			}else if((time /oneHour)<24){
				returnTime = (int)(time /oneHour+1)+context.getString(R.string.hour)+context.getString(R.string.before);
				
			}
			break;
		case 1:
			returnTime = context.getString(R.string.yesterday)+"\t"+getTime(mTimeStamp);
			break;
		case 2:
			returnTime = context.getString(R.string.before_yesterday)+"\t"+getTime(mTimeStamp);
			break;
		case 3:
			// day was written by the caculateDate call above, because category 3 is the only case
			// that sets it.
			returnTime = day+context.getString(R.string.day)+context.getString(R.string.before);
			break;
		case 4:
			returnTime = timeToDate(mTimeStamp);
			break;
		}
		// Category -1 (a stamp on a later day than today) matches no case, so the result is the
		// empty string.
		return returnTime;
	}
	/**
	 * 将字符串转为时间戳
	 * 
	 * @param strDate
	 * @return
	 */
	public static long stringToLong(String strDate) {
		// Parses local "yyyy-MM-dd HH:mm:ss" to ms; on ParseException the trace is printed,
		// orderDate stays null and getTime throws NullPointerException.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date orderDate = null;
		try {
			orderDate = sdfDate.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long lTime = orderDate.getTime();
		return lTime;
	}

	/**
	 * 获取聊天消息记录时间
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String getMessageTime(Context context, String timeStamp) {
		// 19 is the length of "yyyy-MM-dd HH:mm:ss", so shorter strings are returned unchanged
		// without parsing.
		if (timeStamp.length() < 19) {
			return timeStamp;
		}
		long currentTimeStamp = System.currentTimeMillis();
		long mTimeStamp = stringToLong(timeStamp);
		String returnTime = "";
		int type = caculateDate(mTimeStamp, currentTimeStamp);
		switch (type) {
		case 0:
			long time = currentTimeStamp - mTimeStamp;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Under 300 seconds (five minutes) returns a fixed literal at once, skipping the break
			// and the later cases.
			if ((time / oneSecond) < 300) {
				return ("刚刚");
			}
			else if ((time / oneMinute) < 30) {
				// Because of the five-minute check above, this covers 5 to 29 minutes, shown as
				// whole minutes plus one, so 7.5 minutes shows 8.
				returnTime = (int) (time / oneMinute + 1)
						+ context.getString(R.string.minute)
						+ context.getString(R.string.before);
			}
			else if ((time / oneMinute) <= 60 && (time / oneMinute) >= 30) {
				returnTime = context.getString(R.string.one) 
						+ context.getString(R.string.hour)
						+ context.getString(R.string.before);
			}
			else if ((time / oneHour) < 24) {
				
				// From one hour to the end of the same day shows a 12-hour clock behind an AM or
				// PM literal chosen by AM_PM; Calendar.HOUR runs 0 to 11, so 12:05 in the
				// afternoon shows the PM prefix then 0:05, and only the minute is padded.
				GregorianCalendar ca = new GregorianCalendar();
				ca.setTimeInMillis(mTimeStamp);
				int am_pm = ca.get(ca.AM_PM);
				if (am_pm == 0) {
					returnTime = "上午"+ca.get(ca.HOUR)+":"+addZero(ca.get(ca.MINUTE));
				}else{
					returnTime = "下午"+ca.get(ca.HOUR)+":"+addZero(ca.get(ca.MINUTE));
				}
			}
			break;
		case 1:
			returnTime = context.getString(R.string.yesterday) + "\t"
					+ getTime(mTimeStamp);
			break;
		case 2:
			returnTime = context.getString(R.string.before_yesterday) + "\t"
					+ getTime(mTimeStamp);
			break;
		case 3:
			returnTime = day + context.getString(R.string.day) + context.getString(R.string.before);
			break;
		case 4:
			returnTime = timeToDate(mTimeStamp);
			break;
		}
		return returnTime;
	}
	
	/**
	 * 获取聊天消息记录时间
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String getGroupCallTime(Context context, String timeStamp) {
		// Null or empty input returns "00:00" without parsing.
		if (timeStamp == null || timeStamp.equals("")) { 
			return "00:00";
		}
		long currentTimeStamp = System.currentTimeMillis();
		// Expects the compact 14-digit form yyyyMMddHHmmss; on ParseException orderDate stays null
		// and the getTime call below throws NullPointerException.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		Date orderDate = null;
		try {
			orderDate = sdfDate.parse(timeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long mTimeStamp = orderDate.getTime();
		String returnTime = "";
		int type = caculateDate(mTimeStamp, currentTimeStamp);
		switch (type) {
		case 0:
			long time = currentTimeStamp - mTimeStamp;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Unlike getMessageTime, the just-now literal here covers only the first 60 seconds.
			if ((time / oneSecond) < 60) {
				returnTime = "刚刚";
			}
			else if ((time / oneMinute) < 30) {
				returnTime = (int) (time / oneMinute + 1) + context.getString(R.string.minute) + context.getString(R.string.before);
			}
			else if ((time / oneMinute) <= 60 && (time / oneMinute) >= 30) {
				returnTime = context.getString(R.string.one) + context.getString(R.string.hour) + context.getString(R.string.before);
			}
			else if ((time / oneHour) < 24) {
				// From one hour up to the same day's end shows a 24-hour HH:mm clock.
				returnTime = sdf.format(new Date(mTimeStamp));
			}
			break;
		case 1:
			returnTime = context.getString(R.string.yesterday) + "\t" + getTime(mTimeStamp);
			break;
		case 2:
			returnTime = context.getString(R.string.before_yesterday) + "\t" + getTime(mTimeStamp);
			break;
		case 3:
			returnTime = day + context.getString(R.string.day) + context.getString(R.string.before);
			break;
		case 4:
			returnTime = timeToDate(mTimeStamp);
			break;
		}
		return returnTime;
	}
	
	
	/**
	 * 时间戳转化成日期   yyyy-MM-dd
	 * @param timeStamp
	 * @return
	 */
	public static String timeToDate(long timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// format(Object) accepts the boxed long as milliseconds since the epoch.
		return df.format(timeStamp);
	}
	/**
	 * 时间戳转化成日期   yyyy-MM-dd HH:mm
	 * @param timeStamp
	 * @return
	 */
	public static String timeToDateTask(long timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A value of exactly 10 decimal digits is taken as seconds and scaled, so 1700000000
		// becomes 1700000000000 ms; any other length is used as ms.
		return df.format(String.valueOf(timeStamp).length() == 10 ? timeStamp*1000 : timeStamp);
		
	}
	public static String timeToDateTaskMM(long timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(String.valueOf(timeStamp).length() == 10 ? timeStamp*1000 : timeStamp);
		
	}
	public static String timeToDateTaskHH(long timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		return df.format(String.valueOf(timeStamp).length() == 10 ? timeStamp*1000 : timeStamp);
		
	}
	
	/**
	 * 时间戳转化成日期  yyyy-MM-dd HH:mm
	 * @param timeStamp
	 * @return
	 */
	public static String timeToZeroDate(long timeStamp) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		// MONTH is zero-based, hence the +1; the output matches "yyyy-MM-dd HH:mm" with zero
		// padding.
		String date =  calendar.get(Calendar.YEAR)+"-"+addZero((calendar.get(Calendar.MONTH)+1))+"-"+
                addZero(calendar.get(Calendar.DAY_OF_MONTH))+" "+
                addZero(calendar.get(Calendar.HOUR_OF_DAY))+":"+addZero(calendar.get(Calendar.MINUTE));
		return date;
	}
	public static String addZero(int time){
		// Pads values below 10 with "0": 7 gives "07", 12 gives "12", and -3 gives "0-3".
		return time < 10 ? "0"+time : String.valueOf(time);
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrTime() {
		Calendar calendar = Calendar.getInstance();
		return addZero(calendar.get(calendar.HOUR_OF_DAY))+":"+addZero(calendar.get(calendar.MINUTE))+":"+addZero(calendar.get(calendar.SECOND));
	}
	
	
	
	/**
	 * 判断时间差是否在五分钟之内
	 * @param createTime
	 * @param nowTime
	 * @return
	 */
	public static boolean isTimeDifference(long createTime, long nowTime){
		boolean isFiveMin = false;
		// Integer division truncates, so any gap up to 299,999 ms returns true, and a createTime
		// after nowTime gives a negative gap, which also returns true.
		if(((nowTime-createTime)/(1000*60))<5){
			isFiveMin = true;
		}
		return isFiveMin;
	}
	
	

	
	

	/**
	 * 计算聊天记录时间与当前系统时间
	 * 
	 * @param getTimeStamp
	 * @param sysTimeStamp
	 * @return
	 */
	public static int caculateDate(long getTimeStamp, long sysTimeStamp) {

		// Formatting then parsing through "yyyy-MM-dd" cuts both stamps to local midnight, so the
		// gap below is a count of whole calendar days. A gap of 0 gives 0, exactly one day gives
		// 1, exactly two gives 2, 3 to 7 days gives 3, and more than 7 gives 4.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String getTimeStr = format.format(getTimeStamp);
		String sysTimeStr = format.format(sysTimeStamp);
		try {
			Date getTimeDate = format.parse(getTimeStr);
			Date sysTimeDate = format.parse(sysTimeStr);

			if (sysTimeDate.getTime() - getTimeDate.getTime() >= 0
					&& sysTimeDate.getTime() - getTimeDate.getTime() < oneDay) {
				return 0;
			} else if (sysTimeDate.getTime() - getTimeDate.getTime() == oneDay) {
				return 1;

			} else if (sysTimeDate.getTime() - getTimeDate.getTime() == oneDay * 2) {
				return 2;
			} else if (sysTimeDate.getTime() - getTimeDate.getTime() > oneDay * 2
					&& sysTimeDate.getTime() - getTimeDate.getTime() <= oneDay * 7) {
				// A gap of 5 × 86,400,000 ms gives day = 5.
				day = (int) ((sysTimeDate.getTime() - getTimeDate.getTime()) / oneDay);
				return 3;
			} else if (sysTimeDate.getTime() - getTimeDate.getTime() > oneDay * 7) {
				return 4;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached for a negative gap (a stamp on a later day) or when parsing fails.
		return -1;
	}
	
	/**
	 * 获取时间戳中的时分 HH:mm
	 * @param timeStamp
	 * @return
	 */
	public static String getTime(long timeStamp) {
		// Builds a zero-padded 24-hour HH:mm string for the stamp in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		
		String hour = "";
		String minute = "";
		if(calendar.get(calendar.HOUR_OF_DAY)<10){
			hour = "0"+calendar.get(calendar.HOUR_OF_DAY);
		}else{
			hour = calendar.get(calendar.HOUR_OF_DAY)+"";
		}
		
		if(calendar.get(calendar.MINUTE)<10){
			minute = "0"+calendar.get(calendar.MINUTE);
		}else{
			minute = calendar.get(calendar.MINUTE)+"";
		}
		
		return hour + ":"+ minute;
	}
	
	
	public static String getWorkSignTime(long timeStamp) {
		// The int cast applies to timeStamp before the divisions, so values beyond int range wrap
		// first. 5,400,000 ms gives 90 minutes, shown as 1 hour 30 minutes.
		int minsTime = (int)timeStamp/1000/60;
		int hours = minsTime/60;
		int mins = minsTime%60;
		
	   return hours+"小时"+mins+"分钟";
	}
	public static String getWorkSignTime2(long timeStamp) {
		// Values above 86400 are treated as milliseconds and reduced to seconds, while smaller
		// values are already seconds, so 5400 and 5,400,000 both give 1 hour 30 minutes.
		if(timeStamp > 86400) timeStamp = timeStamp/1000;
		int minsTime = (int)timeStamp/60;
		int hours = minsTime/60;
		int mins = minsTime%60;
		
		return hours+"小时"+mins+"分钟";
	}
	
	public static String getToday(){
		String todayStr = "";
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		// Month and day are not zero-padded; a weekday literal chosen by DAY_OF_WEEK is appended
		// below.
		todayStr += c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		switch(dayOfWeek){
		case Calendar.SUNDAY:
			todayStr += "  星期日";
			break;
		case Calendar.MONDAY:
			todayStr += "  星期一";
			break;
		case Calendar.TUESDAY:
			todayStr += "  星期二";
			break;
		case Calendar.WEDNESDAY:
			todayStr += "  星期三";
			break;
		case Calendar.THURSDAY:
			todayStr += "  星期四";
			break;
		case Calendar.FRIDAY:
			todayStr += "  星期五";
			break;
		case Calendar.SATURDAY:
			todayStr += "  星期六";
			break;
		}
		return todayStr;
		
	}
	/**
	 * 年月转换为时间戳
	 * @param year
	 * @param month
	 * @return
	 */
	public static int componentTimeToTimestampWorkTime(int year,int month){
		Calendar c = Calendar.getInstance();
	    c.set(Calendar.YEAR, year);
	    // The month is passed straight to the zero-based Calendar.MONTH, unlike
	    // componentDayToTimestamp, which subtracts 1. The result is local midnight on day 1, in
	    // epoch seconds as an int.
	    c.set(Calendar.MONTH,month);
	    c.set(Calendar.DAY_OF_MONTH, 1);
	    c.set(Calendar.HOUR_OF_DAY, 0);  
	    c.set(Calendar.MINUTE, 0);  
	    c.set(Calendar.SECOND, 0);  
	    c.set(Calendar.MILLISECOND, 0);
	    return (int)(c.getTimeInMillis()/1000);
	}
	public static int componentTimeToTimestamp(int year,int month){
		Calendar c = Calendar.getInstance();
	    c.set(Calendar.YEAR, year);
	    c.set(Calendar.MONTH,month);
	    c.set(Calendar.DAY_OF_MONTH, 1);
	    // Calendar.HOUR is the 12-hour field and AM_PM keeps the current time's value, so the
	    // result is 1:01 AM or 1:01 PM depending on when it is called.
	    c.set(Calendar.HOUR, 1);  
	    c.set(Calendar.MINUTE, 1);  
	    c.set(Calendar.SECOND, 0);  
	    c.set(Calendar.MILLISECOND, 0);
	    return (int)(c.getTimeInMillis()/1000);
	}
	public static int componentDayToTimestamp(int year,int month,int daynew){
		Calendar c = Calendar.getInstance();
	    c.set(Calendar.YEAR, year);
	    // Here the month is 1-based and converted to Calendar's zero-based MONTH.
	    c.set(Calendar.MONTH,month-1);
	    c.set(Calendar.DAY_OF_MONTH, daynew);
	    c.set(Calendar.HOUR_OF_DAY, 0);  
	    c.set(Calendar.MINUTE, 0);  
	    c.set(Calendar.SECOND, 0);  
	    c.set(Calendar.MILLISECOND, 0);
	    return (int)(c.getTimeInMillis()/1000);
	}
	public static long dayToTimestampLong(int year,int month,int daynew){
		Calendar c = Calendar.getInstance();
	    c.set(Calendar.YEAR, year);
	    c.set(Calendar.MONTH,month-1);
	    c.set(Calendar.DAY_OF_MONTH, daynew);
	    c.set(Calendar.HOUR_OF_DAY, 0);  
	    c.set(Calendar.MINUTE, 0);  
	    c.set(Calendar.SECOND, 0);  
	    c.set(Calendar.MILLISECOND, 0);
	    return (long) (c.getTimeInMillis()/1000);
	}
	/**
	 * The date is read by fixed positions as yyyy?MM?dd with unchecked separators; non-digits
	 * throw NumberFormatException and short strings throw StringIndexOutOfBoundsException.
	 */
	public static long componentDayToTimestamp(String data){
		int year = Integer.valueOf(data.substring(0,4));
		int month = Integer.valueOf(data.substring(5,7));
		int daynew = Integer.valueOf(data.substring(8,10));
		
		Calendar c = Calendar.getInstance();
	    c.set(Calendar.YEAR, year);
	    c.set(Calendar.MONTH,month-1);
	    c.set(Calendar.DAY_OF_MONTH, daynew);
	    c.set(Calendar.HOUR_OF_DAY, 0);  
	    c.set(Calendar.MINUTE, 0);  
	    c.set(Calendar.SECOND, 0);  
	    c.set(Calendar.MILLISECOND, 0);
	    return (c.getTimeInMillis()/1000);
	}
	/**
	 * 当前时间转化  
	 * @param messgeDate
	 * @return
	 */
	public static String getDateTime(String messgeDate)
	{
		int year = Integer.valueOf(messgeDate.substring(0,4));
		int month = Integer.valueOf(messgeDate.substring(5,7));
		int day = Integer.valueOf(messgeDate.substring(8,10));
		
		int when = Integer.valueOf(messgeDate.substring(11,13));
		
		// Everything from index 11 (the hour onward) is appended after the period-of-day word from
		// getDate.
		String dateFormat = messgeDate.substring(11,messgeDate.length());
		System.out.println(year+"---"+month+"---"+day+"---"+when);
		 // Only the date fields are changed, so instance keeps the current time of day and the
		 // whole-day division below counts the calendar days back.
		 Calendar instance = Calendar.getInstance();
         instance.set(Calendar.YEAR, year);
         instance.set(Calendar.MONTH, month - 1);
         instance.set(Calendar.DAY_OF_MONTH, day);
         Calendar instance2 = Calendar.getInstance();
         instance2.setTime(new Date());
         // 当前时间挫减发送消息的时间
         long timeInMillis = instance2.getTimeInMillis()- instance.getTimeInMillis();
         int days = new Long(timeInMillis / (1000L * 3600L * 24L)).intValue();
     	 // Default month/day text for day counts other than 0 to 3; case 3 produces the same
     	 // string.
     	 String timeStr = month + "月" + day + "日 "+getDate(when) + dateFormat;
         switch (days)
         {
         case 0:
        	 timeStr = getDate(when) + dateFormat;
             break;
         case 1:
        	 timeStr = "昨天" + " "+getDate(when) + dateFormat;
             break;
         case 2:
        	 timeStr = "前天" + " "+getDate(when) + dateFormat;
             break;
         case 3:
        	 timeStr = month + "月" + day + "日 " + getDate(when) + dateFormat;
             break;
         }
         
         return timeStr;
	}
	//按小时返回时段
	public static String getDate(int dateInt){
		
		System.out.println("时间："+dateInt);
		String dateStr="";
		// Hours 0–5, 6–11, 12, 13–17 and 18–23 map to five period words; anything outside 0–23
		// gives the empty string.
		if(dateInt >= 00 && dateInt<=5){
			dateStr="凌晨";
		}else if(dateInt >=6 && dateInt<=11){
			dateStr="早上";
		}else if(dateInt==12){
			dateStr="中午";
		}else if(dateInt >=13 && dateInt<=17){
			dateStr="下午";
		}else if(dateInt >=18 && dateInt <=23){
			dateStr="晚上";
		}
		return dateStr;
	}
	/**
	 * 获取两个时间差
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static int getDistanceTime(String str1, String str2) { 
	  long min = 0;
	  // Both strings are parsed as "mm:ss" and the result is the minutes part of the absolute
	  // difference, so "10:30" and "05:15" give 5. A parse failure leaves min at 0.
	  DateFormat df = new SimpleDateFormat("mm:ss");
	  Date one;
	  Date two; 
	  try { 
	    one = df.parse(str1); 
	    two = df.parse(str2); 
	    long time1 = one.getTime(); 
	    long time2 = two.getTime(); 
	    long diff ;
	    if(time1<time2) { 
	      diff = time2 - time1; 
	    } else{ 
	      diff = time1 - time2; 
	    } 
	    long day = diff / (24 * 60 * 60 * 1000); 
	    long hour = (diff / (60 * 60 * 1000) - day * 24); 
	    min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60); 
	    long s = (diff/1000 - day*24*60*60 - hour*60*60 - min*60); 
	  } catch (ParseException e) { 
	    e.printStackTrace(); 
	  } 
	  return Integer.valueOf(min+"");
	}
	
	/**
	 * 返回当前时间在起止时间之间的进度
	 * @param start
	 * @param end
	 * @return
	 */
	public static Double getPercent (Long start, Long end) {
		Double d;
		// start and end are ms compared with the current ms. A start not yet reached gives 0, and
		// equal start and end give 1. Otherwise the result is the elapsed fraction 1 -
		// remaining/total, cut to two decimals toward zero (rounding mode 1 is ROUND_DOWN), so
		// start 0, end 1000 and now 250 give 0.25. Past end, the fraction exceeds 1.
		if(start >= TimeCalculate.getSecond()) {
			d = 0d; 
		}else if(end.equals(start)) {
			d = 1d;
		}else{
			double tempresult = 1 - (end - TimeCalculate.getSecond()) * 1d / (end - start) * 1d;
			BigDecimal loanAmount = new BigDecimal(tempresult);
			loanAmount = loanAmount.setScale(2, 1);
			d= loanAmount.doubleValue();
	    }
		return d;
	}
	public static Long getSecond() {
		// Current time in milliseconds, which getPercent compares against start and end.
		return System.currentTimeMillis();
	}
	
	/**
	 * 返回数组数据
	 * @param strTime
	 * @return
	 */
	public static int[] time(String strTime){
		// Reads year, month (kept 1-based), day, hour and minute from fixed positions of a
		// "yyyy-MM-dd HH:mm" string.
		int[] array = {Integer.valueOf(strTime.substring(0,4)),Integer.valueOf(strTime.substring(5,7)),
				Integer.valueOf(strTime.substring(8,10)),
				Integer.valueOf(strTime.substring(11,13)),Integer.valueOf(strTime.substring(14,16))};
		return array;
	}
	
	
	/**
	 * 返回今天0点
	 * @param current
	 * @return
	 */
	public static long todayZero(long current) {
		// Local midnight of the day containing current, in milliseconds.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(current));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime().getTime();
	}
}
