package com.privilix.core.orm;

import com.privilix.core.orm.jdbc.MVLogData;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public interface BaseJdbcDao {

	/**
	 * 取得JdbcTemplate对象。
	 * 
	 * @return  Object the return JdbcTemplate currently.
	 */
	public JdbcTemplate getJdbcTemplate();

	/**
	* 往JdbcTemplate传入SQL查询语句，执行并返回该SQL语句执行得到的结果集对应的包装类
	* 
	* @param sql String
	* @return ResultSet
	*/
	public ResultSet queryForRowSet(String sql);
		
	/**
	 *  往JdbcTemplate传入SQL查询语句，执行并返回该SQL语句执行得到的结果集对应的List
	 * 
	 * @param sql String
	 * @return List
	 */
	public List find(String sql);

	/**
	 * 根据id查找表数据
	 * @param tableName 表名
	 * @param pkName 主键名
	 * @param pk 主键id
	 * @return	map中key为列名和value为数据
	 */
	public Map findByPk(String tableName, String pkName, Object pk);

	/**
	 * 根据表名获取所有数据
	 * @param tableName 表名
	 * @return	List中为Map，map中key为列名和value为数据
	 */
	public List findByTable(String tableName);
	
	/**
	* 在SQL语句后加上排序子句查询出所有结果
	* sql order by orderBy order
	* @param sql SQL查询语句
	* @param orderBy 排序字段,多个以逗号分隔
	* @param order 排序方向,多个以逗号分隔,与orderBy一一对应
	* @return ArrayList : 由HashMap构成的数组列表
	*/
	public List find(String sql, String orderBy, String order);
		
	/**
	* 查询表的总记录数目
	* 
	* @param findSql : String
	* @return int : 数据表的记录数
	*/
	public int findTotalCount(String findSql);

	/**
	 * 判断指定表是否有LOG表
	 * @param tableName
	 */
	public boolean hasMV_log(String tableName);

	/**
	* 查询出某表对应的DML_SEQUENCE
	* 
	* @param tableName 表名
	* @return MVLogData : DML_SEQUENCE
	*/
	public MVLogData getDMLLog(String tableName);
	
	/**
	 * 删除指定LOG表中的记录，根据DML_SEQUENCE
	 * @param tableName
	 * @param logid
	 */
	public void deleteUsedLog(String tableName, int logid);

	/**
	 * 批量更新
	 * @param sqls
	 */
	public void batchUpdate(String sqls, final List<?> batchArgs);

	public void batchUpdate(String sqls, final Map<String, ?>[] batchArgs);

	/**
	 * 根据表名和主键删除数据
	 * 
	 * @param tableName 表名
	 * @param pkName 主键名
	 * @param pk 主键值
	 */
	public void deleteByPk(String tableName, String pkName, Object pk);
	
	/**
	 * 删除表中所有的数据
	 * @param tableName
	 */
	public void deleteAll(String tableName);

	public void createMV_log(String schema, String tableName, String pkName);
	
}
