/*
 * Turns one ID, drawn through DefaultIDGenerator from a sequence row in the database, into a
 * string. The settings sit in static fields shared by all callers. setDefaultValue fills any blank
 * ones before each call, so they all default to table sm_sequence, a cache size of 100 and a width
 * of 12. Each call builds a generator for the target name, takes one ID and formats it with a
 * pattern of zeros. It may then swap one '0' for startChar.
 */
package com.privilix.core.common.oid.generator;

import com.privilix.core.common.oid.fomater.DefaultIDFormater;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OIDGeneratorUtils {
	protected static Logger logger = LoggerFactory.getLogger(OIDGeneratorUtils.class);
	//数据源
	private static DataSource dataSource;
	//OID开始字符
	private static String startChar;
	//OID表名称
	private static String tableName;
	//OID表主键
	private static String pkName;
	//OID表序列值列名称
	private static String idName;	
	//OID一次缓存数量
	private static Integer perCount;
	//OID长度
	private static Integer length;

	/**
	 * Builds one formatted OID for the tag name. A new generator is made per call, but it still
	 * reuses the process-wide cache keyed by targetName.
	 */
	public static String genID(String targetName) {
		//属性设置默认值
		setDefaultValue();
		//生成器使用默认的生成方式
		DefaultIDGenerator oidGenerator = new DefaultIDGenerator(tableName,pkName,targetName,idName);
		//设置一次缓存的条数
		oidGenerator.setPerCount(perCount);

		//从缓存中获取OID
		Long id = oidGenerator.getOID(dataSource);
		// If formatting throws, the error is only logged, and this empty string is returned.
		String OID = "";
		//OID序列化处理
		DefaultIDFormater sequenceFormater = new DefaultIDFormater();
		sequenceFormater.setPattern(getFormaterString(length));
		//序列化
		try {
			OID = sequenceFormater.format(id);
			if (startChar != null && !"".equals(startChar)) {
				// replaceFirst changes the first '0' anywhere in the text. For example, "0042"
				// with startChar "A" becomes "A042", and text with no '0' is unchanged. startChar
				// is used as a regex replacement, so '$' or '\' in it are not taken literally.
				OID = OID.replaceFirst("0", startChar);
			}
		} catch (Exception e) {
			logger.error("获取OID发生错误！" + e.getMessage());
			e.printStackTrace();
		}
		return OID;
	}

	/**
	 * Works like genID(String) but uses the given connection. If autocommit is off on that
	 * connection, the sequence update stays in the caller's open transaction. Unlike the other
	 * genID, this method locks OIDGeneratorUtils.class.
	 */
	public static synchronized String genID(Connection conn, String targetName) {
		//属性设置默认值
		setDefaultValue();
		//生成器使用默认的生成方式
		DefaultIDGenerator oidGenerator = new DefaultIDGenerator(tableName,pkName,targetName,idName);
		//设置一次缓存的条数
		oidGenerator.setPerCount(perCount);

		//从缓存中获取OID
		Long id = oidGenerator.getOID(conn);
		String OID = "";
		//OID序列化处理
		DefaultIDFormater sequenceFormater = new DefaultIDFormater();
		sequenceFormater.setPattern(getFormaterString(length));
		//序列化
		try {
			OID = sequenceFormater.format(id);
			if (startChar != null && !"".equals(startChar)) {
				OID = OID.replaceFirst("0", startChar);
			}
		} catch (Exception e) {
			logger.error("获取OID发生错误！" + e.getMessage());
			e.printStackTrace();
		}
		return OID;
	}
	
	/**
	 * Only null, blank or zero settings are replaced. Values from the setters are kept, and the
	 * defaults stay in the static fields for later calls.
	 */
	private static void setDefaultValue(){
		if(StringUtils.isBlank(tableName)) tableName = "sm_sequence";
		if(StringUtils.isBlank(pkName)) pkName = "seq_id";
		if(StringUtils.isBlank(idName)) idName = "max_value";
		if(perCount==null || perCount==0) perCount = DefaultIDGenerator.ONCE_FETCH_COUNT;
		if(length==null || length==0) length = 12;
	}

	/**
	 * 得到OID格式字符串
	 * 
	 * @param length
	 * @return
	 */
	public static String getFormaterString(int length) {
		// Builds a string of length zeros, so 12 gives twelve '0' characters. A zero or negative
		// length gives an empty string.
		String result = "";
		for (int i = 0; i < length; i++) {
			result = result + "0";
		}
		return result;
	}
	/**
	 * 设置数据源
	 * 
	 * @param dataSource
	 */
	public void setDataSource(DataSource dataSource) {
		// This is an instance method, yet it writes the shared static field, so setting it on any
		// instance sets the data source for every static genID(String) call.
		OIDGeneratorUtils.dataSource = dataSource;
	}
	/**
	 * 设置OID开始字符串
	 * @param startChar
	 */
	public static void setStartChar(String startChar) {
		OIDGeneratorUtils.startChar = startChar;
	}

	/**
	 * 设置OID表名称
	 * 
	 * @param tableName
	 */
	public static void setTableName(String tableName) {
		OIDGeneratorUtils.tableName = tableName;
	}

	/***
	 * 设置OID表主键名称
	 * 
	 * @param pkName
	 */
	public static void setPkName(String pkName) {
		OIDGeneratorUtils.pkName = pkName;
	}

	/***
	 * 设置OID表序列值列名称
	 * 
	 * @param idName
	 */
	public static void setIdName(String idName) {
		OIDGeneratorUtils.idName = idName;
	}

	/***
	 * 设置OID单次缓存数量
	 * 
	 * @param perCount
	 */
	public static void setPerCount(Integer perCount) {
		OIDGeneratorUtils.perCount = perCount;
	}
	
	/***
	 * 设置OID长度
	 * 
	 * @param length
	 */
	public static void setLength(Integer length) {
		OIDGeneratorUtils.length = length;
	}
	
}
