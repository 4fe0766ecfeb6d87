/*
 * Document status constants: each constant body returns a fixed string code and a Chinese display
 * label through EnumType, so EnumUtils can find a constant by either value.
 */
package com.privilix.core.enums;

/**
 * 数据单据状态
 *
 */
public enum DataStatus implements EnumType {
	
	VALID{
	    public String getCode(){
	        return "0";
	    }
	    public String getLabel(){
	        return "正常";
	    }
	},
	
	MODIFIED{
	    public String getCode(){
	        return "1";
	    }
	    public String getLabel(){
	        return "已修改";
	    }
	},
	
	VERIFIED {
		public String getCode(){
	        return "2";
	    }
	    public String getLabel(){
	        return "已审核";
	    }
	},
	
	/**
	 * The codes are not consecutive. Voided uses "9", so a code cannot be derived from the
	 * ordinal.
	 */
	VOIDED{
	    public String getCode(){
	        return "9";
	    }
	    public String getLabel(){
	        return "已作废";
	    }
	}
}
