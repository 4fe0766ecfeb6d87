/*
 * Converts objects to JSON text, and JSON arrays back to typed arrays, with json-lib. Serialising
 * builds a new JsonConfig and EnumFieldProcessor on every call, so processor state is never shared
 * between calls. Deserialising converts each array element to the root class with
 * CustomPropertySetStrategy.
 */
package com.privilix.core.utils.json;

import java.lang.reflect.Array;
import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * JSON转换工具类
 *
 */
public class JsonUtil {

	/**
	 * 对象(实体、Page、Map)或集合转换为JSON字符串,带@EnumClass注解的字段输出枚举标签
	 */
	public static String getJSONString(Object object) {
		EnumFieldProcessor processor = new EnumFieldProcessor();
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new CustomFieldFilter(processor));
		jsonConfig.registerJsonValueProcessor(String.class, processor);
		// Collections and arrays need JSONArray, while beans and maps use JSONObject; a null
		// object throws NullPointerException here.
		if (object instanceof Collection || object.getClass().isArray()) {
			return JSONArray.fromObject(object, jsonConfig).toString();
		}
		return JSONObject.fromObject(object, jsonConfig).toString();
	}

	/**
	 * JSON数组字符串转换为指定类型的数组
	 */
	public static Object[] getDTOArray(String json, Class<?> type) {
		JSONArray jsonArray = JSONArray.fromObject(json);
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(type);
		jsonConfig.setPropertySetStrategy(new CustomPropertySetStrategy());
		// Array.newInstance builds a real array of the given type, so callers can cast it, e.g.
		// (Book[]) getDTOArray(json, Book.class).
		Object[] result = (Object[]) Array.newInstance(type, jsonArray.size());
		for (int i = 0; i < jsonArray.size(); i++) {
			result[i] = JSONObject.toBean(jsonArray.getJSONObject(i), jsonConfig);
		}
		return result;
	}
}
