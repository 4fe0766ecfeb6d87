/*
 * Carries paging input into a query and brings the page's rows and total count back out. The input
 * is the page number, page size, sort fields and directions, and whether to count. Callers set the
 * input fields. A DAO then reads getFirstRecord, pageSize and genSort to build the query. It fills
 * result and, when countTotal is set, totalCount.
 */
package com.privilix.core.orm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * 分页参数及查询结果
 *
 * @param <T> Page中记录的类型
 */
public class Page<T> {

	//当前页号,从1开始
	protected int pageNo = 1;
	//每页记录数
	protected int pageSize = 20;
	//排序字段,多个以逗号分隔
	protected String orderBy;
	//排序方向,多个以逗号分隔,与orderBy一一对应
	protected String orderDir;
	//是否查询总记录数
	protected boolean countTotal = false;

	/**
	 * Stays -1 until a total is counted, so a page queried with countTotal false still reports -1.
	 */
	protected long totalCount = -1;

	protected List<T> result = new ArrayList<T>();

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderDir() {
		return orderDir;
	}

	public void setOrderDir(String orderDir) {
		this.orderDir = orderDir;
	}

	public boolean isCountTotal() {
		return countTotal;
	}

	public void setCountTotal(boolean countTotal) {
		this.countTotal = countTotal;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	/**
	 * 当前页第一条记录在总结果集中的位置,从0开始
	 */
	public int getFirstRecord() {
		// pageNo is 1-based, so page 1 starts at 0; with pageNo 3 and pageSize 10 this gives (3 -
		// 1) * 10 = 20.
		return (pageNo - 1) * pageSize;
	}

	/**
	 * 是否已设置排序字段及排序方向
	 */
	public boolean isOrderBySetted() {
		return StringUtils.isNotBlank(orderBy) && StringUtils.isNotBlank(orderDir);
	}

	/**
	 * 将orderBy与orderDir按顺序配对,方向转为小写
	 */
	public List<Sort> genSort() {
		// Call only when isOrderBySetted is true, since StringUtils.split returns null for a null
		// input; split also drops empty tokens, so "name,,price" yields two fields.
		String[] orderBys = StringUtils.split(orderBy, ',');
		String[] orderDirs = StringUtils.split(orderDir, ',');
		// Fields and directions pair by position, so their counts must match: "name, price" with
		// "desc" throws IllegalArgumentException.
		Assert.isTrue(orderBys.length == orderDirs.length, "分页多重排序参数中,排序字段与排序方向的个数不相等");
		List<Sort> sorts = new ArrayList<Sort>();
		for (int i = 0; i < orderBys.length; i++) {
			// Trimming and lowercasing turn "name, price" with "DESC,asc" into (name, desc) and
			// (price, asc).
			sorts.add(new Sort(orderBys[i].trim(), orderDirs[i].trim().toLowerCase()));
		}
		return sorts;
	}

	/**
	 * 排序字段及方向
	 */
	public static class Sort {
		private final String property;
		private final String dir;

		public Sort(String property, String dir) {
			this.property = property;
			this.dir = dir;
		}

		public String getProperty() {
			return property;
		}

		public String getDir() {
			return dir;
		}
	}
}
