/*
 * Bean helpers: populate copies a name-keyed map onto an object's fields by reflection, and
 * deepClone copies an object graph through Java serialization. populate depends on ReflectionUtils
 * to set fields, convert strings and wrap failures.
 */
package com.privilix.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class GWBeanUtils {
	
	protected static Logger  logger = LoggerFactory.getLogger(GWBeanUtils.class);

	@SuppressWarnings("unchecked")
	public static void populate(Map<String, Object> map, Object obj) {
		Class classz = null;
		String log_fieldName = "";
		String log_fieldValue = "";
		try {
			Assert.notNull(obj, "传入对象不能为空,请实例化一个对象");
			classz = obj.getClass();
			// Only fields declared on the object's class and its direct superclass are collected.
			// Fields from further ancestors are not filled.
			Vector<Field> fields = new Vector<Field>();// 保存所有字段
			Field[] self_fields = classz.getDeclaredFields();
			for (int i = 0; i < self_fields.length; i++) {
				fields.add(self_fields[i]);
			}

			classz = obj.getClass().getSuperclass();
			Field[] super_fields = classz.getDeclaredFields();
			for (int i = 0; i < super_fields.length; i++) {
				fields.add(super_fields[i]);
			}

			for (Field field : fields) {
				field.setAccessible(true);
				String fieldName = field.getName();
				log_fieldName = fieldName;
				if (fieldName.equals("serialVersionUID")) {
					continue;
				}
				Class<?> fieldClass = field.getType();
				// Map keys must match field names exactly. A missing key or null value leaves the
				// field as it was.
				Object value = map.get(fieldName);
				if (value != null) {
					log_fieldValue = value.toString();
					if (value instanceof String) {
						// 字段为BigDecimal类型时，跳过空值和"null"
						if(fieldClass == BigDecimal.class) {
							if (!"null".equalsIgnoreCase(value.toString()) && !"".equals(value.toString())) {
								ReflectionUtils.setFieldValue(obj, fieldName, new BigDecimal(value.toString()));
							} else {
								continue;
							}
						} else {
							ReflectionUtils.setFieldValue(obj, fieldName,	ReflectionUtils.convertStringToObject(value.toString(),fieldClass));
						}

					} else {
						ReflectionUtils.setFieldValue(obj, fieldName, value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("populate  convert map2bean error. bean:"+(obj == null ? null : obj.getClass().getName())+",field:"+log_fieldName+",value:"+log_fieldValue, e);
			// A null obj also ends up here, because Assert's exception is caught, logged with the
			// last field name reached, and rethrown unchecked.
			throw ReflectionUtils.convertReflectionExceptionToUnchecked(e);
		}
	}

	
	/**
	 * Serializes obj into memory and reads it back, giving a copy with no shared references. Every
	 * object in the graph must be Serializable, or writeObject throws NotSerializableException.
	 */
	public static Object deepClone(Object obj) throws IOException,ClassNotFoundException{
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();//字节数组流
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(obj);
		ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
		ObjectInputStream oi = new ObjectInputStream(bi);
		return oi.readObject();
	}
}
