/*
 * Converts loosely typed values into strings, mobile numbers, spaced uppercase pinyin, BigDecimal,
 * Date and Integer. The numeric and date converters return null for null or empty-string input. On
 * a parse failure they log a warning and return null rather than throwing.
 */
package com.privilix.core.utils;

import com.globalmentor.itu.TelephoneNumber;

import java.math.BigDecimal;
import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转换工具类
 *
 */
public class ConvertUtil {
	private static Logger logger = LoggerFactory.getLogger(ConvertUtil.class);

	/**
	 * 把对象转换为字符串，如果对象为空，则返回空字符串
	 * 
	 * @param obj
	 *            对象
	 * @return 字符串
	 */
	public static String getStrValue(Object obj) {
		return obj != null ? obj.toString() : "";
	}

	/**
	 * 根据电话号码格式化为手机号
	 * @param no 原电话号码
	 * @return 返回手机号,如不是手机号，返回为空
	 */
	public static String getMobile(String no){
		// Returns the subscriber part of the parsed number only when it begins with "1" and is
		// exactly nine characters long. Blank input, any other shape, or a parse failure (logged
		// at info level) gives null.
		if(StringUtils.isNotBlank(no)){
			try {
				TelephoneNumber tel = TelephoneNumber.parse(no);
				String otel = tel.getSubscriberNumberString();
				if (otel != null && otel.startsWith("1") && otel.length()==9) {
						return otel;
				}
			} catch (Exception e) {
				logger.info("转换号码:‘" + no + "’为手机号发生错误！,错误信息为:" + e.getMessage(), e.getCause());
			} 		
		}
		return null;
	}

	/**
	 * 汉字转换为拼音(用空格带分隔)
	 * 
	 * @param chines
	 *            汉字字符串
	 * @param length
	 *            最大长度，超出部分截断
	 * @return 转换后的拼音(全大写格式)
	 */
	public static String converterToSpellWithSpace(String chines, int length) {
		String pinyinName = "";
		// A null chines throws NullPointerException, because the call is outside the try.
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (int i = 0; i < nameChar.length; i++) {
			// 汉字
			if (nameChar[i] > 128) {
				try {
					// 没有拼音的字符(如全角标点、带重音的字母)保持原样
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					pinyinName += ArrayUtils.isNotEmpty(pinyin) ? pinyin[0] : String.valueOf(nameChar[i]);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					logger.error("转换汉字:'" + chines + "'为拼音发生错误！错误信息为:" + e.getMessage(), e.getCause());
				}
			} else {
				pinyinName += nameChar[i];
			}
			// A space goes between characters but not after the last one. Truncation applies to
			// the spaced string, so "abc" becomes "a b c", and with length 3 the result is "a b".
			if (i < (nameChar.length - 1)) {
				// 增加分隔
				pinyinName += " ";
			}
		}
		if (pinyinName.length() > length) {
			// 截断处理
			pinyinName = pinyinName.substring(0, length);
		}
		return pinyinName;
	}

	/**
	 * 把对象转换为BigDecimal类型
	 */
	public static BigDecimal getBigDecimalValue(Object obj) {
		BigDecimal result = null;
		try {
			// The empty check only matches an empty String. Whitespace or non-numeric text throws
			// inside the try, which logs it and returns null.
			if (obj != null && !"".equals(obj)) {
				result = new BigDecimal(obj.toString());
			}
		} catch (Exception e) {
			logger.warn("转换小数时发生错误！待转换数为:'" + obj.toString() + "',错误信息为:" + e.getMessage(), e.getCause());
		}
		return result;
	}

	/**
	 * 把对象转换为Date类型
	 */
	public static Date getDateValue(Object obj, String pattern) {
		Date date = null;
		// A blank pattern falls back to DateUtils' date-time pattern before parsing.
		if (StringUtils.isBlank(pattern)) {
			pattern = DateUtils.getDateTimePattern();
		}
		try {
			if (obj != null && !"".equals(obj)) {
				date = DateUtils.convertStringToDate(pattern, obj.toString());
			}
		} catch (Exception e) {
			logger.warn("转换日期时间发生错误！待转换日期为:'" + obj.toString() + "',错误信息为:" + e.getMessage(), e.getCause());
		}
		return date;
	}
	
	/**
	 * 把对象转换为Integer类型
	 */
	public static Integer getIntegerValue(Object obj) {
		Integer result = null;
		try {
			if (obj != null && !"".equals(obj)) {
				// Text such as "12.5" or " 7" makes parseInt throw, so the method returns null
				// after logging.
				result = Integer.parseInt(obj.toString());
			}
		} catch (Exception e) {
			logger.warn("转换整型发生错误！待转换数为:'" + obj.toString() + "',错误信息为:" + e.getMessage(), e.getCause());
		}
		return result;
	}
}
