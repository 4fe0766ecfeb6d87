/*
 * Log outcome constants: success returns code "0" and failure code "1", each with a Chinese label
 * through EnumType.
 */
package com.privilix.core.enums;

/**
 * 日志状态
 * 
 */
public enum LogStatus implements EnumType {

	SUCESSED {
		public String getCode() {
			return "0";
		}

		public String getLabel() {
			return "成功";
		}
	},
	FAILD {
		public String getCode() {
			return "1";
		}

		public String getLabel() {
			return "失败";
		}
	}
}
