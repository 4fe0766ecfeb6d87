/*
 * JSON value processor that replaces a code with its enum label for the one value processed after
 * setEnumClass; other values pass through. JsonUtil gives the same instance to CustomFieldFilter
 * and registers it for String values, so both share the enumClass field within one conversion.
 */
package com.privilix.core.utils.json;

import com.privilix.core.enums.EnumType;
import com.privilix.core.utils.EnumUtils;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 将CustomFieldFilter标记的枚举字段的值由代码转换为标签,用后即清除枚举类
 *
 */
public class EnumFieldProcessor implements JsonValueProcessor {

	private Class<?> enumClass;

	public void setEnumClass(Class<?> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value;
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		// The mark is read and cleared first, so it never carries over to the next field, even
		// when this value is null.
		Class<?> markedClass = enumClass;
		enumClass = null;
		if (markedClass == null || value == null) {
			return value;
		}
		EnumType enumType = EnumUtils.getEnumByCode(markedClass, value.toString());
		// An unknown code is returned unchanged.
		return enumType != null ? enumType.getLabel() : value;
	}
}
