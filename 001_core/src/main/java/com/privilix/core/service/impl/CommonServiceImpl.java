/*
 * Transactional service that passes paged queries, by entity name or by table name plus class
 * name, straight to the autowired SimpleHibernateDaoImpl and returns its Page unchanged.
 */
package com.privilix.core.service.impl;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;
import com.privilix.core.orm.hibernate.SimpleHibernateDaoImpl;
import com.privilix.core.service.CommonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CommonServiceImpl implements CommonService {

    @Autowired
    protected SimpleHibernateDaoImpl simpleHibernateDao;

    @Override
    public Page<Object> queryEntitysPage(Page<Object> page, String entityName,
            List<PropertyFilter> filters) {
        return simpleHibernateDao.findPageByEntityName(page, entityName, filters);
    }

    /**
     * Under Spring's default rules, a checked exception thrown here does not roll back the
     * surrounding transaction.
     */
    @Override
    public Page<Object> queryRecordsPage(Page<Object> page, String tablename, String className, List<PropertyFilter> filters) throws Exception {
        return simpleHibernateDao.findPageByTableName(page, tablename, className, filters);
    }

}
