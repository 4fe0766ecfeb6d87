/*
 * Maps each filter value type name to the Java class its text is converted into; ENUM maps to
 * String, so enum codes are left unconverted.
 */
package com.privilix.core.orm;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 属性数据类型,ENUM的值为枚举代码字符串
 *
 */
public enum PropertyType {
	STRING(String.class), INTEGER(Integer.class), LONG(Long.class), DOUBLE(Double.class),
	BIGDECIMAL(BigDecimal.class), DATE(Date.class), BOOLEAN(Boolean.class), ENUM(String.class);

	private final Class<?> javaClass;

	private PropertyType(Class<?> javaClass) {
		this.javaClass = javaClass;
	}

	public Class<?> getJavaClass() {
		return javaClass;
	}
}
