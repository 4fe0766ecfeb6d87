/*
 * Keeps every property, since apply returns false on each path, but when the property's getter
 * carries an EnumClass annotation it hands that annotation's enum class to the shared processor.
 */
package com.privilix.core.utils.json;

import com.privilix.core.entity.EnumClass;
import com.privilix.core.utils.ReflectionUtils;

import java.lang.reflect.Method;

import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对json转换中某些枚举字段进行处理,直接获取字段对应枚举值
 *
 */
public class CustomFieldFilter implements PropertyFilter{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private EnumFieldProcessor processor;
	
	public CustomFieldFilter(EnumFieldProcessor processor){
		this.processor = processor;
	}
	/* (non-Javadoc)
	 * @see net.sf.json.util.PropertyFilter#apply(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean apply(Object source, String name, Object value){
		if(this.processor == null)return false;
		// For example "status" becomes "getStatus"; only the get prefix is tried.
		String getterMethodName = "get" + StringUtils.capitalize(name);
		Method method = ReflectionUtils.getAccessibleMethod(source, getterMethodName);
		if (method != null && method.isAnnotationPresent(EnumClass.class)) {
			EnumClass anno = method.getAnnotation(EnumClass.class);
			Class<?> enumClass = anno.value();
			// Nothing clears this for unannotated properties, so the processor keeps the last
			// class set.
			processor.setEnumClass(enumClass);
		}
		return false;
	}
}
