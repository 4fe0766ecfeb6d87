package com.privilix.core.enums;

/**
 * 枚举类型标注接口
 *
 */
public interface EnumType {
	
	/**
	 * 获取枚举类型值
	 * @return
	 */
	public String getCode();
	/**
	 * 获取枚举类型标签
	 * @return
	 */
	public String getLabel();
}
