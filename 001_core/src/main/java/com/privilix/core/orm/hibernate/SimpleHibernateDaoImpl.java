/*
 * Spring repository implementing SimpleHibernateDao by pasting entity names or FROM fragments into
 * HQL or native SQL. It reuses BaseHibernateDaoImpl's where-building, ordering and paging helpers.
 * Entity-name queries are marked cacheable. The filtered table variants append the built WHERE
 * text, or join its conditions with "and ( ... )" if the fragment already contains the word where,
 * and then delegate to the unfiltered method.
 */
package com.privilix.core.orm.hibernate;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.SimpleHibernateDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public class SimpleHibernateDaoImpl extends BaseHibernateDaoImpl implements SimpleHibernateDao {

	public List findByEntityName(String entityName){
		// entityName goes into the HQL verbatim, and every instance of it is loaded.
		String hql = "from "+entityName+" vo ";
		
		Query query=this.createQuery(hql);
		query.setCacheable(true);
		return query.list();
	}
	public Page findPageByEntityName(Page page, String entityName){
		String hql = "from "+entityName+" vo ";
		
		if(page.isCountTotal()){//根据参数确定是否查询总记录数
			// Counting happens before sorting is appended, so the total ignores ORDER BY.
			long totalCount = countHqlResult(hql);
			page.setTotalCount(totalCount);
		}
		
		if(page.isOrderBySetted()){//是否有排序要求
			hql=this.setOrderParameterToWhere(hql, page);
		}
		Query q=createQuery(hql);
		q.setCacheable(true);
		setPageParameterToQuery(q, page);
		
		List result = q.list();
		page.setResult(result);
		return page;
	}
	@Override
	public List findByEntityName(String entityName,
			List<PropertyFilter> filters) {
		String hql = "from "+entityName+" ";
		// Null filters give null here, and the query then has no WHERE clause.
		String where=this.createWhereByFilters(filters);
		if (StringUtils.isNotBlank(where)) {
			hql+=where;
		}
		Query query=this.createQuery(hql);
		query.setCacheable(true);
		return query.list();
	}
	@Override
	public Page findPageByEntityName(Page page,String entityName,
			List<PropertyFilter> filters) {
		String hql = "from "+entityName+" ";
		String where=this.createWhereByFilters(filters);
		if (StringUtils.isNotBlank(where)) {
			hql+=where;
		}
		logger.info("findPageByEntityName hql=="+hql);
		
		if(page.isCountTotal()){//根据参数确定是否查询总记录数
			// The count uses the filtered HQL, so the total reflects the filters but not paging.
			long totalCount = countHqlResult(hql);
			page.setTotalCount(totalCount);
		}
		
		if(page.isOrderBySetted()){//是否有排序要求
			hql=this.setOrderParameterToWhere(hql, page);
		}
		logger.info("findPageByEntityName hql=="+hql);
		Query q=createQuery(hql);
		q.setCacheable(true);
		setPageParameterToQuery(q, page);
		
		List result = q.list();
		page.setResult(result);
		return page;
	}
	@Override
	public Page findPageByTableName(Page page, String fromString,
			String className) throws Exception {
		// Only i.* is selected, so the fragment must give the main table the alias i. Rows are
		// then mapped onto className.
		String sql="select i.* from "+fromString;
		logger.info("findPageByTableName sql=="+sql);
		if(page.isCountTotal()){//根据参数确定是否查询总记录数
			long totalCount = countSqlResult(sql);
			page.setTotalCount(totalCount);
		}
		
		if(page.isOrderBySetted()){//是否有排序要求
			sql=this.setOrderParameterToWhere(sql, page);
		}
		logger.info("findPageByTableName sql=="+sql);
		// The null argument reaches createSQLQuery as a null array, so no parameters are bound.
		Query q=createSQLQuery(Class.forName(className),sql,null);
		setPageParameterToQuery(q, page);
		
		List result = q.list();
		page.setResult(result);
		return page;
	}
	@Override
	public Page findPageByTableName(Page page, String fromString,
			String className, List<PropertyFilter> filters) throws Exception{
		String where=this.createWhereByFilters(filters);
		if (StringUtils.isNotBlank(where)) {
			// The check is case-insensitive and spans lines, and matches "where" anywhere,
			// including inside subqueries. Example: with "t_user i where i.del=0", substringAfter
			// turns " where 1=1  and x" into " 1=1  and x", giving "t_user i where i.del=0 and (
			// 1=1  and x )".
			if(!fromString.matches("(?is).*\\bwhere\\b.*")){
				fromString+=where;				
			}else{
				fromString+=" and ( "+StringUtils.substringAfter(where, "where")+" )";
			}

		}
		return this.findPageByTableName(page, fromString, className);
	}
	@Override
	public List findByTableName(String fromString) {
		// Uses select * rather than i.*, so no alias is required here.
		String sql="select * from "+fromString;
		                              
		Query query=this.createSqlQuery(sql);
		return query.list();
	}
	@Override
	public List findByTableName(String fromString,
			List<PropertyFilter> filters) {
		String where=this.createWhereByFilters(filters);
		if (StringUtils.isNotBlank(where)) {
			// Same where-merging rule as the paged filtered variant.
			if(!fromString.matches("(?is).*\\bwhere\\b.*")){
				fromString+=where;				
			}else{
				fromString+=" and ( "+StringUtils.substringAfter(where, "where")+" )";
			}
			
		}
		return this.findByTableName(fromString);
	}
}
