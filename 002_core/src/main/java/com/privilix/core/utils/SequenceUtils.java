/*
 * Hands out numeric IDs through DefaultIDGenerator, configured by static fields that every caller
 * shares. The table name, key column, value column and batch size have defaults and can be changed
 * through the static setters. The data source comes only through the instance setter
 * setDataSource, which has to run before genID.
 */
package com.privilix.core.utils;

import com.privilix.core.common.oid.generator.DefaultIDGenerator;
import com.privilix.core.common.oid.generator.OIDGeneratorUtils;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class SequenceUtils {
	protected static Logger logger = LoggerFactory.getLogger(OIDGeneratorUtils.class);
	
	private static DataSource dataSource;
	/** 表名 */
	private static String tableName = "sm_sequence";
	/** 主键 */
	private static String pkName = "seq_id";
	/** 值 */ 
	private static String idName = "max_value";
	/** 每次获取的数量 */ 
	private static int perCount = 1;

	public static Long genID(String targetName) {
		// A new generator is built on every call from the current static settings, with targetName
		// as the row key, so setter changes apply from the next call.
		DefaultIDGenerator oidGenerator = new DefaultIDGenerator(tableName, pkName, targetName, idName);
		oidGenerator.setPerCount(perCount);
		return oidGenerator.getOID(dataSource);
	}
	/**
	 * 根據長度返回由0組成的格式字符串
	 * 
	 * @param length
	 * @return format String
	 */
    public static String getFormaterString(int length){
    	// Returns length zeros: 4 gives 0000, and zero or a negative length gives an empty string.
    	String str = "";
    	for(int i = 0 ; i < length ; i++){
    		str = str + "0";
    	}
    	return str;
	}
	public void setDataSource(DataSource dataSource) {
		SequenceUtils.dataSource = dataSource;
	}
	public static void setTableName(String tableName) {
		SequenceUtils.tableName = tableName;
	}
	public static void setPkName(String pkName) {
		SequenceUtils.pkName = pkName;
	}
	public static void setIdName(String idName) {
		SequenceUtils.idName = idName;
	}
	public static void setPerCount(int perCount) {
		SequenceUtils.perCount = perCount;
	}
	
	
}
