/*
 * Registers the base JDBC DAO as the bean named simpleJdbcDao; it adds no behaviour.
 */
package com.privilix.core.orm.jdbc;

import com.privilix.core.orm.SimpleJdbcDao;

import org.springframework.stereotype.Repository;

@Repository("simpleJdbcDao")
public class SimpleJdbcDaoImpl extends BaseJdbcDaoImpl implements SimpleJdbcDao {

}
