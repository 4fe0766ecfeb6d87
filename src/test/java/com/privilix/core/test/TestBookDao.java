/*
 * Spring repository that gives TestBook String-keyed persistence through the generic Hibernate
 * DAO.
 */
package com.privilix.core.test;

import com.privilix.core.orm.hibernate.BaseHibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class TestBookDao extends BaseHibernateDaoImpl<TestBook, String> {
}
