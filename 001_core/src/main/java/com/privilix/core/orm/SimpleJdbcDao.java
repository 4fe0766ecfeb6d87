/*
 * Marker subtype of BaseJdbcDao that adds no methods of its own.
 */
package com.privilix.core.orm;

public interface SimpleJdbcDao extends BaseJdbcDao {

}
