/*
 * Converts between a timestamp string and a seven-field cron expression of the form seconds,
 * minutes, hours, day, month, ?, year. Both methods parse and format through DateUtils.
 */
package com.privilix.core.utils;

import java.util.Calendar;
import java.util.Date;

public class CornELUtils {

	/**
	 * 根据时间生成CornEL表达式
	 * 
	 * @param time
	 *            yyyy-MM-dd hh:mm:ss格式时间字符串
	 */
	public static String getCornEL(String time) {
		int second = 0;
		Calendar calendar = Calendar.getInstance();
		// Returned unchanged when time is null or contains "?", so a value that is already a
		// pattern passes through as the default.
		String returnStr = "0 0 0 * * ? *";
		// 含有特殊字符"?"时使用默认表达式
		if (time != null && time.indexOf("?") < 0) {
			Date time_date = DateUtils.convertStringToDate(time);
			calendar.setTime(time_date);
			
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1. A time of 08:05:30 on day 7 of month 3
			// gives "30 5 8 7 3 ? " followed by the year.
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			second = calendar.get(Calendar.SECOND);
			returnStr = second + " " + minute + " " + hour + " " + date + " "
					+ month + " ? " + year;
		}
		return returnStr;
	}
	
	/**
	 * 将cron表达式转换为时间字符串
	 * @param cornEl cron表达式
	 * @return 时间字符串
	 */
	public static String getTimeFromCorn(String cornEl) {
		// Fields 0–4 and 6 must be integers, so any "*" field throws NumberFormatException. Field
		// 5 (day of week) is ignored. Milliseconds keep the current time's value.
		String[] timeArray=cornEl.split(" ");
		//秒 分 小时 日(哪一天) 月 星期 年
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.SECOND, Integer.parseInt(timeArray[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[2]));
		cal.set(Calendar.DATE, Integer.parseInt(timeArray[3]));
		// Subtracts one to undo the month shift that getCornEL applied.
		cal.set(Calendar.MONTH, Integer.parseInt(timeArray[4])-1);
		cal.set(Calendar.YEAR, Integer.parseInt(timeArray[6]));
		return DateUtils.getDate(cal.getTime());

	}
}
