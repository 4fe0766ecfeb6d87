/*
 * Generic data-access contract for entity type T keyed by PK. It covers create, update and delete,
 * whole-table and property lookups, counts, batch saves, and filtered or paged queries that fill
 * and return a Page.
 */
package com.privilix.core.orm;

import java.io.Serializable;
import java.util.List;

/**
 * Dao公共接口
 * 
 *
 * @param <T> Dao的领域对象
 */
public interface BaseDao<T, PK extends Serializable> {

	public void saveOrUpdate(T t);
	
	public PK save(T t);
	
	public void delete(T t);
	
	public void delete(PK id);
	
	public T get(PK id);
	
	public List<T> getAll();
	
	public List<T> getAllWithOrder(String propertyName, boolean isAsc);
	
	public List<T> findByProperty(String propertyName, Object value);
	
	public T findUniqueBy(String propertyName, Object value);
	
	public boolean isPropertyUnique(String propertyName, Object newValue, Object oldValue);

	public long getTotalCount();

	public void batchSaveOrUpdate(List<T> list);
	
	public Page<T> getAllByPage(final Page<T> page);
	
	/**
	 * The Hibernate implementation resolves matchType with Enum.valueOf on MatchType, so it must
	 * be a constant name.
	 */
	public List<T> findByFilter(String propertyName, Object value, String matchType);
	
	public List<T> findByFilters(List<PropertyFilter> filters);
	
	/**
	 * Filters whose value is null or blank are skipped by the Hibernate implementation.
	 */
	public Page<T> findPageByFilters(Page<T> page, List<PropertyFilter> filters);

	/** 根据SQl语句分页查询，返回分页后的数据*/
	public Page<T> findPageBySql(final Page<T> page, final Class<T> entityClass, String sql,Object... values);
}
