package com.privilix.core.service;

import com.privilix.core.orm.Page;
import com.privilix.core.orm.PropertyFilter;

import java.util.List;

public interface CommonService {
    /**
     * 根据实体类型查询
     * @param page          分页基本对象
     * @param entityName    实体类型
     * @param filters       需要拼接的sql语句
     */
    public Page<Object> queryEntitysPage(Page<Object> page, String entityName, List<PropertyFilter> filters);

    /**
     * 根据表名查询
     * @param page      分页基本对象
     * @param tablename 查询的表名
     * @param className 实体类名
     * @param filters   需要拼接的sql语句
     */
    public Page<Object> queryRecordsPage(Page<Object> page, String tablename, String className, List<PropertyFilter> filters) throws Exception;
}
