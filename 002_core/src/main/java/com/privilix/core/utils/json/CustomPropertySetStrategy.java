/*
 * Writes each converted JSON value onto its target: maps receive it under the key, and other
 * objects get it through commons-beanutils nested property setting.
 */
package com.privilix.core.utils.json;

import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.util.PropertySetStrategy;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转换成java实体，为属性设置值
 *
 */
@SuppressWarnings("unchecked")
public class CustomPropertySetStrategy extends PropertySetStrategy{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	/* (non-Javadoc)
	 * @see net.sf.json.util.PropertySetStrategy#setProperty(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	@Override
	public void setProperty(Object bean, String key, Object value) throws JSONException{
        try{
        	if (bean instanceof Map) {
                ((Map) bean).put(key, value);
            } else {
                // A nested key such as "address.city" sets city on the object returned by address.
                PropertyUtils.setNestedProperty(bean, key, value);
            }
        }catch(Exception e){
        	// Any failure is logged with the key and swallowed, which leaves the property unset.
        	logger.info("转换属性发生错误:"+key);
        }
	}
}
