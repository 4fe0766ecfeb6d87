/*
 * Generic Hibernate DAO for one entity class that runs each operation on the SessionFactory's
 * current session, so the work joins the caller's transaction. Subclasses fix T through their
 * generic superclass declaration, which the constructor reads to get entityClass. Finders build a
 * Criteria through createCriteria. HQL and SQL go through createQuery and createSqlQuery with
 * positional parameters. The count helpers rewrite or wrap a query so that it runs count(*).
 */
package com.privilix.core.orm.hibernate;

import com.privilix.core.utils.ReflectionUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.transform.ResultTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * 封装Hibernate原生API的DAO基类,在Spring的事务中使用当前Session
 *
 * @param <T> DAO操作的对象类型
 * @param <PK> 主键类型
 */
@SuppressWarnings("unchecked")
public class HibernateApiDao<T, PK extends Serializable> {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected SessionFactory sessionFactory;

	protected Class<T> entityClass;

	public HibernateApiDao() {
		// Takes the first type argument of the subclass's generic superclass, e.g. BookDao
		// declaring <Book, String> gives Book; a raw subclass gets Object.class.
		this.entityClass = ReflectionUtils.getSuperClassGenricType(getClass());
	}

	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	public void saveOrUpdate(T entity) {
		Assert.notNull(entity, "entity不能为空");
		getSession().saveOrUpdate(entity);
	}

	public PK save(T entity) {
		Assert.notNull(entity, "entity不能为空");
		// Returns the generated identifier cast to PK.
		return (PK) getSession().save(entity);
	}

	public void delete(T entity) {
		Assert.notNull(entity, "entity不能为空");
		getSession().delete(entity);
	}

	public void delete(PK id) {
		Assert.notNull(id, "id不能为空");
		// Loads the entity first, then deletes it through the entity overload.
		delete(get(id));
	}

	public T get(PK id) {
		Assert.notNull(id, "id不能为空");
		return (T) getSession().get(entityClass, id);
	}

	public List<T> getAll() {
		// Passing no criteria selects every row of entityClass.
		return find();
	}

	public List<T> getAllWithOrder(String propertyName, boolean isAsc) {
		Criteria c = createCriteria();
		c.addOrder(isAsc ? Order.asc(propertyName) : Order.desc(propertyName));
		return c.list();
	}

	public List<T> findByProperty(String propertyName, Object value) {
		return find(Restrictions.eq(propertyName, value));
	}

	public T findUniqueBy(String propertyName, Object value) {
		// uniqueResult throws when more than one row matches, so use this only on unique
		// properties.
		return (T) createCriteria(Restrictions.eq(propertyName, value)).uniqueResult();
	}

	/**
	 * 属性的新值是否唯一,新值等于原值时视为唯一
	 */
	public boolean isPropertyUnique(String propertyName, Object newValue, Object oldValue) {
		// A null new value, or one equal to the old value, counts as unique without a query. For
		// example, ("Alpha", "Alpha") gives true, and ("Beta", "Alpha") gives false when Beta
		// exists.
		if (newValue == null || newValue.equals(oldValue)) {
			return true;
		}
		return findUniqueBy(propertyName, newValue) == null;
	}

	public long getTotalCount() {
		return countCriteriaResult(createCriteria());
	}

	public void batchSaveOrUpdate(List<T> list) {
		for (T entity : list) {
			saveOrUpdate(entity);
		}
	}

	/**
	 * 根据HQL及按位置的参数创建Query
	 */
	public Query createQuery(String hql, Object... values) {
		Assert.hasText(hql, "queryString不能为空");
		Query query = getSession().createQuery(hql);
		setParameters(query, values);
		return query;
	}

	/**
	 * 根据SQL及按位置的参数创建SQLQuery
	 */
	public SQLQuery createSqlQuery(String sql, Object... values) {
		Assert.hasText(sql, "queryString不能为空");
		SQLQuery query = getSession().createSQLQuery(sql);
		setParameters(query, values);
		return query;
	}

	private void setParameters(Query query, Object... values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// Positions are 0-based and follow the order of the ? placeholders.
				query.setParameter(i, values[i]);
			}
		}
	}

	public Criteria createCriteria(Criterion... criterions) {
		Criteria criteria = getSession().createCriteria(entityClass);
		// With no criterions the loop adds nothing and the Criteria selects all.
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria;
	}

	public List<T> find(Criterion... criterions) {
		return createCriteria(criterions).list();
	}

	/**
	 * 统计HQL的结果数,去掉select及order by子句
	 */
	protected long countHqlResult(String hql, Object... values) {
		// Keeps the text from the first lowercase "from " onward, which drops the select clause.
		// Then it cuts at "order by". So "select b from Book b order by b.name" is counted as
		// "select count(*) from Book b ". Both matches are case-sensitive.
		String fromHql = "from " + StringUtils.substringAfter(hql, "from ");
		fromHql = StringUtils.substringBefore(fromHql, "order by");
		Number count = (Number) createQuery("select count(*) " + fromHql, values).uniqueResult();
		return count.longValue();
	}

	/**
	 * 统计SQL的结果数
	 */
	protected long countSqlResult(String sql, Object... values) {
		// Wraps the whole SQL as a derived table named count_table, so the original statement
		// needs no rewriting.
		Number count = (Number) createSqlQuery("select count(*) from (" + sql + ") count_table", values).uniqueResult();
		return count.longValue();
	}

	/**
	 * 统计Criteria的结果数,之后恢复其投影及结果转换,可继续用于list()
	 */
	protected long countCriteriaResult(Criteria c) {
		// The cast needs a CriteriaImpl, such as the one returned by createCriteria; the
		// projection and transformer are saved before the count replaces them.
		CriteriaImpl impl = (CriteriaImpl) c;
		Projection projection = impl.getProjection();
		ResultTransformer transformer = impl.getResultTransformer();
		// Without putting back the saved projection and transformer, a later list() on this
		// Criteria would return the row count instead of entities.
		Number count = (Number) c.setProjection(Projections.rowCount()).uniqueResult();
		c.setProjection(projection);
		c.setResultTransformer(transformer);
		return count.longValue();
	}
}
