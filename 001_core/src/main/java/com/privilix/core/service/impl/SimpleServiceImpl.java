/*
 * Service bean that defines no methods. It holds the autowired JDBC and Hibernate DAOs in
 * protected fields that subclasses can use.
 */
package com.privilix.core.service.impl;

import com.privilix.core.orm.SimpleHibernateDao;
import com.privilix.core.orm.SimpleJdbcDao;
import com.privilix.core.service.SimpleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SimpleServiceImpl implements SimpleService {
	@Autowired
	protected SimpleJdbcDao jdbcDao;
	@Autowired
	protected SimpleHibernateDao hibernateDao;
}
