/*
 * Holds one query condition built from request strings: a property name, a MatchType, and a value
 * converted to the Java class of the named PropertyType.
 */
package com.privilix.core.orm;

import com.privilix.core.utils.ReflectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 属性过滤条件,用于按页面查询条件拼装查询
 *
 */
public class PropertyFilter {

	/** 多个属性名之间的分隔符,如name_OR_code,条件同时作用于几个属性,以or连接 */
	public static final String NAME_CONNECT_STR_OR = "_OR_";

	private String propertyName;

	private MatchType matchType;

	private Object propertyValue;

	/**
	 * @param propertyName 属性名
	 * @param propertyType PropertyType的名称,值按该类型转换;STRING、ENUM以及IN的值保持字符串
	 * @param matchType MatchType的名称
	 * @param value 属性值
	 */
	public PropertyFilter(String propertyName, String propertyType, String matchType, String value) {
		this.propertyName = propertyName;
		// valueOf throws IllegalArgumentException for an unknown match or type name.
		this.matchType = MatchType.valueOf(matchType);
		PropertyType type = PropertyType.valueOf(propertyType);
		// Blank values, IN lists such as "1,2" and String-backed types stay raw text; the rest
		// convert, e.g. INTEGER "5" becomes Integer 5, while "five" throws ConversionException.
		if (StringUtils.isBlank(value) || this.matchType == MatchType.IN
				|| type.getJavaClass() == String.class) {
			this.propertyValue = value;
		} else {
			this.propertyValue = ReflectionUtils.convertStringToObject(value, type.getJavaClass());
		}
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getPropertyValue() {
		return propertyValue;
	}

	public String getMatchType() {
		return matchType.name();
	}
}
