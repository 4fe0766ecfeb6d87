package com.privilix.core.common.oid.fomater;

/***
 * OID格式化
 */
public interface IDFormater {
	
	/***
	 * 格式化方法
	 * @param id long 类型的序列值
	 * @return 格式化后的序列值，String 类型
	 * @throws Exception
	 */
	public String format(long id) throws Exception;
	
}
