/*
 * Raw-typed extension of BaseDao that queries by an entity name or a native FROM fragment instead
 * of a fixed T, optionally narrowed by property filters and paged into a Page.
 */
package com.privilix.core.orm;

import java.util.List;

public interface SimpleHibernateDao extends BaseDao{
	
	public List findByEntityName(String entityName);
	
	public List findByEntityName(String entityName, List<PropertyFilter> filters);
	
	public Page findPageByEntityName(Page page, String entityName);
	
	public Page findPageByEntityName(Page page, String entityName, List<PropertyFilter> filters);

	public List findByTableName(String fromString);
	
	public List findByTableName(String fromString, List<PropertyFilter> filters);

	/**
	 * className is loaded by name to map native rows, so an unknown class surfaces as the declared
	 * Exception.
	 */
	public Page findPageByTableName(Page page, String fromString, String className) throws Exception;
	
	public Page findPageByTableName(Page page, String fromString, String className, List<PropertyFilter> filters) throws Exception;
}
