/*
 * Formats and parses dates with two fixed patterns, date only and date with time, and builds a new
 * SimpleDateFormat on each call.
 */
package com.privilix.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateUtils {
	//日期格式
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	//日期时间格式
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getDateTimePattern() {
		return DATE_TIME_PATTERN;
	}

	/**
	 * 当前日期,yyyy-MM-dd
	 */
	public static String getNowDate() {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	/**
	 * 当前时间,yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDateTime() {
		return getDate(new Date());
	}

	/**
	 * 日期转换为yyyy-MM-dd HH:mm:ss格式字符串
	 */
	public static String getDate(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	/**
	 * 按长度选用yyyy-MM-dd或yyyy-MM-dd HH:mm:ss格式转换字符串
	 */
	public static Date convertStringToDate(String text) {
		// Text longer than the 10-character date pattern selects the date-time pattern. So
		// "2014-01-02" parses as a date, and "2014-01-02 03:04:00" parses as a date and time. Null
		// text throws NullPointerException.
		return convertStringToDate(text.length() > DATE_PATTERN.length() ? DATE_TIME_PATTERN : DATE_PATTERN, text);
	}

	/**
	 * 按指定格式转换字符串,格式不符时抛出IllegalArgumentException
	 */
	public static Date convertStringToDate(String pattern, String text) {
		try {
			// SimpleDateFormat is lenient by default and parses from the start of the text, so
			// out-of-range fields roll over rather than fail.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期'" + text + "'不符合格式" + pattern, e);
		}
	}
}
