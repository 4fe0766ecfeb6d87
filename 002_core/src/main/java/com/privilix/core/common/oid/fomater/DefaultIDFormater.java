/*
 * Formats a numeric OID as fixed-width text with DecimalFormat; for example, pattern
 * "000000000000" and id 42 give "000000000042".
 */
package com.privilix.core.common.oid.fomater;

import java.text.DecimalFormat;

/***
 * 默认OID格式化，按'0'组成的格式补足前导0
 */
public class DefaultIDFormater implements IDFormater {

	//格式字符串，如"000000000000"
	private String pattern;

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String format(long id) throws Exception {
		return new DecimalFormat(pattern).format(id);
	}
}
