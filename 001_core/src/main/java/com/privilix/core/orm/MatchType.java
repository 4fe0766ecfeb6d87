/*
 * Lists the comparison kinds a query filter can use; each one carries the operator text that is
 * put into built query strings.
 */
package com.privilix.core.orm;

/**
 * 属性比较类型,operation为拼装查询语句时使用的运算符
 *
 */
public enum MatchType {
	EQ("="), LIKE("like"), LT("<"), LE("<="), GT(">"), GE(">="), NE("<>"), IN("in"), ISNULL("is null");

	private final String operation;

	private MatchType(String operation) {
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}
}
