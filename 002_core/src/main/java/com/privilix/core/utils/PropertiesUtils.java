package com.privilix.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 属性文件工具类
 * 
 */
public class PropertiesUtils {
	protected static Logger logger = LoggerFactory.getLogger("com.privilix.core.utils.PropertiesUtils");

	/**
	 * 加载指定配置文件
	 * 
	 * @param fileName
	 *            配置文件名
	 * @return
	 */
	public static Properties getProperties(String fileName) {
		Properties properties = null;
		// The leading slash resolves fileName from the classpath root. A missing file leaves the
		// Properties empty.
		try (InputStream inputStream = PropertiesUtils.class.getResourceAsStream("/" + fileName)) {
			properties = new Properties();
			if (inputStream != null) {
				properties.load(inputStream);
			}
		} catch (IOException e) {
			logger.error("加载配置文件：" + fileName + "失败！请检查根目录下是否存在该文件。", e);
		}
		// An empty or missing file is only logged, and the empty Properties is still returned.
		if (properties == null || properties.isEmpty()) {
			logger.error("加载配置文件：" + fileName + "不存在！请检查根目录下是否存在该文件。");
		}
		return properties;
	}
	
	/**
	 * 返回指定属性文件的相应key的属性值
	 * 
	 * @param fileName
	 *            属性文件路径
	 	* @param propName
	 	*            属性名
	 	* @return 属性值
	 */
	public static String getPropertyValue(String fileName, String propName) {
		// A null, empty or literal "null" name returns "" without reading the file. An absent key
		// returns null.
		if (propName == null || propName.equals("") || propName.equals("null")) {
			return "";
		} else {
			Properties properties = getProperties(fileName);
			return properties.getProperty(propName);
		}
	}
	
	/**
	 * 添加配置文件属性值
	 * @param fileName 配置文件名
	 * @param propName 配置属性名称
	 * @param value 配置属性值
	 */
	public static void addPropertyValue(String fileName, String propName,String value){
		try {
			Properties properties = getProperties(fileName);
			properties.setProperty(propName, value);
			// Writes back to the file's classpath location, which must be a plain file on disk,
			// not an entry inside a jar. store rewrites the whole file, dropping its existing
			// comments.
			File file = new File(PropertiesUtils.class.getResource("/" + fileName).toURI()); 
	        OutputStream out = new FileOutputStream(file);  
	        properties.store(out, "");  
	        out.close();
		} catch (IOException | URISyntaxException ex) {
			logger.error("无法保存指定的配置文件:" + fileName + "，指定文件不存在。", ex);
		}
	}
	
	public static void main(String[] args) {
		addPropertyValue("test.properties", "hello", "world");
		String  value = getPropertyValue("test.properties", "hello");
		System.out.println(value);
	}
}
