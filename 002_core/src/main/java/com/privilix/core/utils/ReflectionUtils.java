/*
 * Reflection helpers that walk a class and its superclasses to find methods and fields, make them
 * accessible, and read or write values directly. Checked reflection exceptions are rethrown
 * unchecked. String-to-type conversion for filter values goes through a shared BeanUtils
 * converter, with a separate path for dates.
 */
package com.privilix.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtilsBean;

/**
 * 反射工具类
 *
 */
@SuppressWarnings("unchecked")
public class ReflectionUtils {

	//转换失败时抛出ConversionException，而不是返回默认值
	private static final ConvertUtilsBean CONVERTER = new ConvertUtilsBean();
	static {
		// The arguments are throwException, defaultNull and defaultArraySize, so bad input such as
		// "five" for Integer throws ConversionException.
		CONVERTER.register(true, false, 0);
	}

	/**
	 * 取得类声明的父类的第一个泛型参数类型，未声明时返回Object.class
	 */
	public static <T> Class<T> getSuperClassGenricType(final Class clazz) {
		Type genType = clazz.getGenericSuperclass();
		if (genType instanceof ParameterizedType) {
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			// Only a concrete class argument counts; a type variable or a parameterized argument
			// such as List<String> falls back to Object.class.
			if (params.length > 0 && params[0] instanceof Class) {
				return (Class<T>) params[0];
			}
		}
		return (Class<T>) Object.class;
	}

	/**
	 * 将反射时的checked exception转换为unchecked exception
	 */
	public static RuntimeException convertReflectionExceptionToUnchecked(Exception e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		// Checked exceptions such as IllegalAccessException are wrapped with the cause kept.
		return new IllegalArgumentException(e);
	}

	/**
	 * 向上查找对象的方法并设为可访问，找不到时返回null
	 */
	public static Method getAccessibleMethod(final Object obj, final String methodName, final Class<?>... parameterTypes) {
		// Parameter types must match the declaration exactly, and the nearest declaring class
		// wins, so a subclass override is found before the parent's method.
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// 继续查找父类
			}
		}
		return null;
	}

	/**
	 * 取得对象及其父类声明的所有字段并设为可访问
	 */
	public static Field[] getAccessibleFields(final Object obj) {
		List<Field> fields = new ArrayList<Field>();
		// Stops before Object. Subclass fields come first, then each superclass's fields, so a
		// field name hidden by a subclass appears twice.
		for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * 直接读取对象的字段值，不经过getter
	 */
	public static Object getFieldValue(final Object obj, final String fieldName) {
		try {
			return getAccessibleField(obj, fieldName).get(obj);
		} catch (IllegalAccessException e) {
			throw convertReflectionExceptionToUnchecked(e);
		}
	}

	/**
	 * 直接设置对象的字段值，不经过setter
	 */
	public static void setFieldValue(final Object obj, final String fieldName, final Object value) {
		try {
			getAccessibleField(obj, fieldName).set(obj, value);
		} catch (IllegalAccessException e) {
			throw convertReflectionExceptionToUnchecked(e);
		}
	}

	private static Field getAccessibleField(final Object obj, final String fieldName) {
		// The nearest declaration wins, so a field shadowed in a subclass is the one that is read
		// or written.
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续查找父类
			}
		}
		// Unlike getAccessibleMethod, a missing field throws rather than returning null.
		throw new IllegalArgumentException("对象" + obj.getClass().getName() + "没有字段" + fieldName);
	}

	/**
	 * 将字符串转换为指定类型，日期为yyyy-MM-dd或yyyy-MM-dd HH:mm:ss格式
	 */
	public static Object convertStringToObject(String value, Class<?> toType) {
		// Dates go through DateUtils and its two patterns; every other type goes to the BeanUtils
		// converter.
		if (Date.class.equals(toType)) {
			return DateUtils.convertStringToDate(value);
		}
		// For example, ("5", Long.class) gives 5L, and ("1.50", BigDecimal.class) gives 1.50 with
		// its scale kept.
		return CONVERTER.convert(value, toType);
	}
}
