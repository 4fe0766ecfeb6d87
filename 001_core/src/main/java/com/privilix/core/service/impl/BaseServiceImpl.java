/*
 * Abstract generic service that runs each public method in a Spring transaction. It answers
 * queryById through the DAO that a subclass returns from getDao, and it returns the current date
 * and time as strings from DateUtils.
 */
package com.privilix.core.service.impl;

import com.privilix.core.orm.BaseDao;
import com.privilix.core.service.BaseService;
import com.privilix.core.utils.DateUtils;
import com.privilix.core.utils.ReflectionUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public abstract class BaseServiceImpl<T, PK extends Serializable> implements
		BaseService<T, PK> {
    
	protected Logger logger = LoggerFactory.getLogger(getClass());
  
	protected Class<T> entityClass;

	public abstract BaseDao<T, PK> getDao();
	
	public BaseServiceImpl() {
		// entityClass is set from ReflectionUtils.getSuperClassGenricType applied to the concrete
		// runtime class.
		this.entityClass = ReflectionUtils.getSuperClassGenricType(getClass());
	}

	/**
	 * 根据主键查询实体
	 */
	@Override
	public T queryById(PK id) {
		return this.getDao().get(id);
	}

	public String getSysDate() {
		return DateUtils.getNowDate();
	}

	public String getSysTime() {
		return DateUtils.getNowDateTime();
	}
}
