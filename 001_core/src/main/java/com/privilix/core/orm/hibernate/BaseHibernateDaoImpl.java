/*
 * Hibernate implementation of BaseDao built on HibernateApiDao's session, query and count helpers.
 * Each paged finder follows one order: count the unsorted query if the page asks for a total,
 * append sorting from the page, apply the first record and page size, then store the list in the
 * same Page it returns. Property filters become either Criteria restrictions or, for string-built
 * queries, WHERE text with quoted literals. Property names written into ORDER BY or WHERE text go
 * through checkPropertyName first.
 */
package com.privilix.core.orm.hibernate;

import com.privilix.core.orm.BaseDao;
import com.privilix.core.orm.MatchType;
import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.utils.ReflectionUtils;
import com.privilix.core.utils.SQLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.Assert;

@SuppressWarnings("unchecked")
public class BaseHibernateDaoImpl<T, PK extends Serializable> extends HibernateApiDao<T, PK> implements BaseDao<T, PK>{

	public Page<T> getAllByPage(Page<T> page) {
		// With no HQL argument this binds to the Criterion varargs overload with zero criteria, so
		// every row of T is paged through Criteria.
		return findPage(page);
	}
	
	public Page<T> findPage(Page<T> page, String hql, Object... values) {
		
		Assert.notNull(page, "page不能为空");
		
		if(page.isCountTotal()){//根据参数确定是否查询总记录数
			// The count runs before ORDER BY is appended, so the counted statement carries no sort
			// clause.
			long totalCount = countHqlResult(hql, values);
			page.setTotalCount(totalCount);
		}
		
		if(page.isOrderBySetted()){//是否有排序要求
			hql=this.setOrderParameterToWhere(hql, page);
		}
		Query q=createQuery(hql, values);
		// Unlike the Criteria path, no check here that the page size is positive.
		setPageParameterToQuery(q, page);
		
		List<T> result = q.list();
		page.setResult(result);
		return page;
	}
	
	public Page<T> findPageBySql(final Page<T> page, final Class<T> entityClass ,String sql,Object... values) {
		
		Assert.notNull(page, "page不能为空");
		
		if(page.isCountTotal()){//根据参数确定是否查询总记录数
			long totalCount = countSqlResult(sql, values);
			page.setTotalCount(totalCount);
		}
		
		if(page.isOrderBySetted()){//是否有排序要求
			sql=this.setOrderParameterToWhere(sql, page);
		}
		
		// Rows are mapped to entityClass, and values are bound positionally from index 0.
		Query q=createSQLQuery(entityClass,sql, values);
		
		setPageParameterToQuery(q, page);
		
		List<T> result = q.list();
		page.setResult(result);
		return page;
	}
	
	/**
	 * 执行本地查询,执行本地查询时，将返回所有字段
	 */
	public Query createSQLQuery(final Class<T> entityClass,String sql, Object... values) {
		Assert.hasText(sql, "queryString不能为空");
		// addEntity maps each result row onto entityClass, so the select list must supply that
		// entity's mapped columns.
		SQLQuery query = getSession().createSQLQuery(sql).addEntity(entityClass);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
		}		
		return query;
	}
	
	/**
	 * 根据Criterion条件创建Criteria，与find()函数可进行更加灵活的操作。
	 */
	public Page<T> findPage( final Page<T> page,final Criterion... criterions) {
		
		Assert.notNull(page, "page不能为空");
		
		// The same Criteria is counted first and only afterwards gets paging and ordering added.
		Criteria c = createCriteria(criterions);
		
		if(page.isCountTotal()){
			long totalCount = countCriteriaResult(c);
			page.setTotalCount(totalCount);
		}
		setPageRequestToCriteria(c, page);
		
		List<T> result = c.list();
		page.setResult(result);
		return page;
	}
	
	/**
	 * 生成带有order by子句的查询语句. 根据page中的排序设置，在hql中加入排序字句.
	 * 
	 * page中通过orderBy,order参数设置排序.
	 */
	protected String setOrderParameterToWhere(final String whereString, final Page<T> page) {
		// Example: "from User vo" with sorts name/asc and age/DESC becomes "from User vo order by
		// name asc, age desc", with commas placed only between entries.
		final StringBuilder builder = new StringBuilder(whereString);		
		builder.append(" order by");
		int i=0;
		List<Page.Sort> sorts=page.genSort();
		for (Page.Sort orderBy : sorts) {
			// Any direction other than a case-insensitive "desc" becomes asc.
			String dir = "desc".equalsIgnoreCase(orderBy.getDir()) ? "desc" : "asc";
			builder.append(" "+checkPropertyName(orderBy.getProperty())+" "+dir);
			if(i<sorts.size()-1)builder.append(",");
			i++;
		}
		return builder.toString();
	}
	
	/**
	 * 设置分页参数到Query对象,辅助函数.
	 */
	protected Query setPageParameterToQuery(final Query q, final Page<T> page) {
		q.setFirstResult(page.getFirstRecord());
		q.setMaxResults(page.getPageSize());
		return q;
	}
	
	/**
	 * 设置分页参数到Criteria对象,辅助函数.
	 */
	protected Criteria setPageRequestToCriteria(final Criteria c, final Page<T> page) {
		// Page size must be above zero on this path, otherwise Assert throws
		// IllegalArgumentException.
		Assert.isTrue(page.getPageSize() > 0, "Page Size must larger than zero");
		
		c.setFirstResult(page.getFirstRecord());
		c.setMaxResults(page.getPageSize());

		if(page.isOrderBySetted()){
			for(Page.Sort sort : page.genSort()){	
				// This comparison is case-sensitive: only an exact "asc" sorts ascending, and
				// every other value, "ASC" included, sorts descending.
				if("asc".equals(sort.getDir())){
					c.addOrder(Order.asc(sort.getProperty()));
				}
				else {
					c.addOrder(Order.desc(sort.getProperty()));
				}
			}
		}
		return c;
	}
	
	/**
	 * 按属性查找对象列表, 支持多种匹配方式.
	 * 
	 * @param matchType 匹配方式，目前支持的取值见MatchType代码。
	 */
	public List<T> findByFilter(String propertyName, Object value, String matchType) {
		Criterion criterion = buildPropertyFilterCriterion(propertyName, value, matchType);
		return find(criterion);
	}
	
	/**
	 * 按属性过滤条件列表查找对象列表.
	 */
	public List<T> findByFilters(List<PropertyFilter> filters) {
		Criterion[] criterions = buildPropertyFilterCriterions(filters);
		return find(criterions);
	}
	
	/**
	 * 按属性过滤条件列表分页查找对象列表.
	 */
	public Page<T> findPageByFilters(Page<T> page, List<PropertyFilter> filters) {
		Criterion[] criterions = buildPropertyFilterCriterions(filters);
		return findPage(page, criterions);
	}
	
	protected Criterion[] buildPropertyFilterCriterions(List<PropertyFilter> filters) {
		List<Criterion> criterionList = new ArrayList<Criterion>();
		if (filters != null) {
			for (PropertyFilter filter : filters) {
				// A filter whose value is null or trims to "" adds no condition, and this applies
				// to ISNULL filters too.
				if (filter.getPropertyValue()==null
						|| "".equals(filter.getPropertyValue().toString().trim())) {
					// 过滤掉空值,不参与组装查询条件
					continue;
				}
				// The index must be above 0, so a separator at the very start is not treated as a
				// multi-field name. Each listed field gets the same value and match type, and the
				// results are ORed into one criterion.
				if(filter.getPropertyName().indexOf(PropertyFilter.NAME_CONNECT_STR_OR)> 0){
					// 同一个条件同时作用到几个字段上的时候。
					String[] names=filter.getPropertyName().split(PropertyFilter.NAME_CONNECT_STR_OR);
					Disjunction disjunction = Restrictions.disjunction();//或者 or
					for (int i = 0; i < names.length; i++) {
						Criterion criterion = buildPropertyFilterCriterion(names[i], filter.getPropertyValue(),filter.getMatchType());
						disjunction.add(criterion);
					}
					criterionList.add(disjunction);
					continue ;
				}
				Criterion criterion = buildPropertyFilterCriterion(filter.getPropertyName(), filter.getPropertyValue(), filter.getMatchType());
				criterionList.add(criterion);
			}
		}

		// An empty or null filter list yields a zero-length array, which means no restriction.
		return criterionList.toArray(new Criterion[criterionList.size()]);
	}
	
	/**
	 *  拼装单个字段查询条件
	 *
	 * @param propertyName
	 * @param propertyValue
	 * @param matchType
	 */
	protected Criterion buildPropertyFilterCriterion(final String propertyName,
			final Object propertyValue, final String matchType) {
		Assert.hasText(propertyName, "propertyName不能为空");
		Criterion criterion = null;
		try {
			// A null or unknown matchType makes Enum.valueOf throw. That exception, like any in
			// this block, is rethrown through ReflectionUtils.
			MatchType type = Enum.valueOf(MatchType.class, matchType);
			if (MatchType.EQ.equals(type)) {
				criterion = Restrictions.eq(propertyName, propertyValue);
			} else if (MatchType.LIKE.equals(type)) {
				// The value must be a String, and ANYWHERE wraps it in % on both sides.
				criterion = Restrictions.like(propertyName,(String) propertyValue, MatchMode.ANYWHERE);
			} else if (MatchType.LE.equals(type)) {
				criterion = Restrictions.le(propertyName, propertyValue);
			} else if (MatchType.LT.equals(type)) {
				criterion = Restrictions.lt(propertyName, propertyValue);
			} else if (MatchType.GE.equals(type)) {
				criterion = Restrictions.ge(propertyName, propertyValue);
			} else if (MatchType.GT.equals(type)) {
				criterion = Restrictions.gt(propertyName, propertyValue);
			} else if (MatchType.NE.equals(type)) {
				criterion = Restrictions.ne(propertyName, propertyValue);
			} else if (MatchType.IN.equals(type)) {
				// IN accepts a String array, a List, or a comma string such as "a,b", which
				// becomes ["a","b"]. Any other type leaves values null.
				Object[] values = null;
				if (propertyValue instanceof String[]) {
					values = (String[]) propertyValue;
				} else if (propertyValue instanceof List) {
					values = ((List<?>) propertyValue).toArray();
				} else if (propertyValue instanceof String) {
					// 以逗号分割字符串
					values = propertyValue.toString().split(",");
				}
				criterion = Restrictions.in(propertyName, values);
			}else if (MatchType.ISNULL.equals(type)) {
				criterion = Restrictions.isNull(propertyName);
			}
		} catch (Exception e) {
			throw ReflectionUtils.convertReflectionExceptionToUnchecked(e);
		}
		return criterion;
	}
	
	/**
	 * Parameters bind positionally from index 0, and the affected-row count from executeUpdate is
	 * discarded.
	 */
	protected void executeByHql(String hql,Object... values){
		Query query=getSession().createQuery(hql);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
		}
		query.executeUpdate();
	}
	
	/**
	 * The native-SQL counterpart of executeByHql, with the same zero-based binding.
	 */
	protected void executeBySql(String sql,Object... values){
		SQLQuery query=getSession().createSQLQuery(sql);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
		}
		query.executeUpdate();
	}
	
	/**
	 * 在原始模式下,组装简单的查询语句
	 * @param filters
	 */
	public String createWhereByFilters(List<PropertyFilter> filters) {
		// For a non-empty list the result is " where 1=1 " followed by " and <condition>" for each
		// filter. Null is returned only for a null or empty list.
		if (filters != null && filters.size() > 0) {
			String where=" where 1=1 ";

			boolean flag = false;
			for (PropertyFilter filter : filters) {
				if(filter.getPropertyName().indexOf(PropertyFilter.NAME_CONNECT_STR_OR)> 0){
					// 同一个条件同时作用到几个字段上的时候。
					String[] names=filter.getPropertyName().split(PropertyFilter.NAME_CONNECT_STR_OR);
					// Keys are loop indexes, so the map holds at most one condition per field.
					// HashMap order does not matter because the parts are ORed.
					HashMap<String, String> conditions=new HashMap<String, String>();
					for (int i = 0; i < names.length; i++) {
						String condition=createWhereByFilters(names[i], filter.getPropertyValue(),filter.getMatchType());
						if (condition != null) {
							conditions.put(""+i, condition);
						}
					}
					if(conditions.size()>0){
						String orConditions="";
						for (String key : conditions.keySet()) {
							orConditions+=conditions.get(key)+" or ";
						}
						where+=" and  ("+orConditions.substring(0, orConditions.length()-4)+")";
					}
				}else{
					String condition=createWhereByFilters(filter.getPropertyName(), filter.getPropertyValue(),filter.getMatchType());
					if (condition != null) {
						where+=" and "+condition;
					}
				}
				// Set even when every condition was null, so any non-empty list returns at least "
				// where 1=1 ".
				flag = true;
				
			}
			if (flag) {
				return where;
			}else {
				return null;
			}
		} else {
			return null;
		}
		
	}

	/**
	 * 原始模式下拼装单个简单查询条件
	 * @param propertyName
	 * @param propertyValue
	 * @param filterMatchType
	 */
	protected String createWhereByFilters(final String propertyName,
			final Object propertyValue, final String filterMatchType) {
		Assert.hasText(propertyName, "propertyName不能为空");
		checkPropertyName(propertyName);
		String where=" ";
		boolean flag = false;
		// Unlike the Criteria version, a null or unknown match type is not caught here and
		// propagates from Enum.valueOf.
		MatchType matchType=Enum.valueOf(MatchType.class, filterMatchType);
		// ISNULL ignores the value. Every other type needs a value that is non-null and not
		// exactly "", otherwise the method returns null and the filter adds nothing.
		if (propertyName != null && matchType != null&& matchType.equals(MatchType.ISNULL)) {
			where += propertyName + " " + matchType.getOperation();
			flag = true;
		} else if (propertyName != null && propertyValue != null&& !"".equals(propertyValue)) {
			if(matchType.equals(MatchType.LIKE)){
				where += propertyName + " " + matchType.getOperation() + " '%"+escapeLiteral(propertyValue)+"%'";		
			}else if(matchType.equals(MatchType.IN)){
				where += propertyName + " " + matchType.getOperation() + " ("+SQLUtils.convertList2SqlIn(propertyValue instanceof List ? (List)propertyValue : Arrays.asList(propertyValue.toString().split(",")))+")";		
			}else{
				where += propertyName + " " + matchType.getOperation() + " '"+escapeLiteral(propertyValue)+"'";		
			}
			
			flag = true;
		}
		if (flag) {
			return where;
		}else {
			return null;
		}
	}

	/**
	 * 转义字符串常量中的单引号
	 */
	private static String escapeLiteral(Object value) {
		// Example: O'Brien becomes O''Brien, so the value stays inside one SQL literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 校验属性名只包含字母、数字、下划线和点
	 */
	private static String checkPropertyName(String name) {
		// Accepts letters, digits, underscores and dots, so "u.name" passes while "name desc"
		// fails on the space with IllegalArgumentException.
		Assert.hasText(name, "propertyName不能为空");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
				throw new IllegalArgumentException("非法的属性名: " + name);
			}
		}
		return name;
	}
}
