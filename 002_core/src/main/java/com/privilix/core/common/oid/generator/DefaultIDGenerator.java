package com.privilix.core.common.oid.generator;

import com.privilix.core.common.oid.cache.IDCache;
import com.privilix.core.common.oid.cache.IDCacheManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/***
 * 默认OID生成方法
 */
public class DefaultIDGenerator {
	//默认一次取值的个数
	public static final int ONCE_FETCH_COUNT = 100;
	
	//表名称
	private String tableName;
	//主键名称
	private String idPkName;
	//主键值
	private String idPkValue;
	//序列ID列名称
	private String idValueName;
	//单次缓存条数
	private int perCount = ONCE_FETCH_COUNT;
	
	//日志记录
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/***
	 * 构造对象，传入参数，表名称，主键名称，主键值，序列列名称
	 * 
	 * @param tableName
	 *            String 表名称
	 * @param idPkName
	 *            String 主键列名称
	 * @param idPkValue
	 *            String 主键值
	 * @param idValueName
	 *            String 序列列名称
	 */
	public DefaultIDGenerator(String tableName,String idPkName,String idPkValue,String idValueName){
		this.tableName = tableName;
		this.idPkName = idPkName;
		this.idValueName = idValueName;
		this.idPkValue = idPkValue;
	}
	
	public void setPerCount(int perCount) {
		this.perCount = perCount;
	}

	/***
	 * 获取一个OID long 
	 * @param dataSource 数据库连接
	 * @return long 序列值
	 */
	public synchronized Long getOID(DataSource dataSource){
		return getOIDs(dataSource,1)[0];
	}
	/***
	 * 获取一个OID long 
	 * @param conn 数据库连接
	 * @return long 序列值
	 */
	public synchronized Long getOID(Connection conn) {
		return getOIDs(conn,1)[0];
	}
	
	/***
	 * 获取N个OID long 
	 * @param dataSource 数据库连接池对象
	 * @param num 获取的个数
	 * @return  long[] OID数据
	 */
	public synchronized Long[] getOIDs(DataSource dataSource, int num){
		// 缓存为各生成器共用,查找、取号与补充在同一把锁内完成
		synchronized (IDCacheManager.class) {
			return getIDsFromCache(dataSource,num);
		}
	}
	
	/***
	 * 获取N个OID long 
	 * @param conn 数据库连接
	 * @param num 获取的个数
	 * @return
	 */
	public synchronized Long[] getOIDs(Connection conn, int num) {
		synchronized (IDCacheManager.class) {
			return getIDsFromCache(conn,num);
		}
	}
	
	/***
	 * 从缓存中取OID数据
	 * @param dataSource 数据连接池对象
	 * @param count 获取的个数
	 * @return long[] OID 数据
	 */
	private Long[] getIDsFromCache(DataSource dataSource,int count){
		
		// Cache entries are keyed only by idPkValue, so generators built for the same key share
		// one block.
		IDCache idCache = IDCacheManager.getIDCache(this.idPkValue);
		
		// On a miss, a whole block of perCount values is reserved in the table and the cache
		// starts at its first value. For example, perCount 100 with stored value 101 reserves
		// 101..200 and returns 101 when count is 1.
		if (idCache==null && count<=this.perCount){
			//—从数据库中取数据
			Long[] array = this.getIDsFromDB(dataSource,this.perCount);
			idCache = new IDCache(this.idPkValue,array[0],this.perCount);
			IDCacheManager.addIDCache(idCache);
			return idCache.getIDs(count);
		}
		
		if(count<=this.perCount && count<=idCache.getCacheCount()){
			return idCache.getIDs(count);
		}else{
			// A request larger than perCount, or larger than what is left, drops the cached block
			// and takes count values straight from the table. The unused rest of the dropped block
			// is never issued, and the next small request reserves a fresh block.
			IDCacheManager.removeIDCache(this.idPkValue);
				
			return this.getIDsFromDB(dataSource,count);
		}
	}
	
	
	/***
	 * 从缓存中取OID数据
	 * @param conn 数据库连接
	 * @param count 获取得个数
	 * @return
	 */
	private Long[] getIDsFromCache(Connection conn,int count){
		
		IDCache idCache = IDCacheManager.getIDCache(this.idPkValue);
		
		if (idCache==null && count<=this.perCount){
			Long[] array = this.getIDsFromDB(conn,this.perCount);
			idCache = new IDCache(this.idPkValue,array[0],this.perCount);
			IDCacheManager.addIDCache(idCache);
			return idCache.getIDs(count);
		}
		
		if(count<=this.perCount && count<=idCache.getCacheCount()){
			return idCache.getIDs(count);
		}else{
			IDCacheManager.removeIDCache(this.idPkValue);
				
			return this.getIDsFromDB(conn,count);
		}
	}
	
	/***
	 * 从数据库中获取OID数据
	 * @param dataSource 数据库连接池对象
	 * @param count 获取得个数
	 * @return long[] OID数据
	 */
	private Long[] getIDsFromDB(DataSource dataSource,final int count){

		PlatformTransactionManager pm = new DataSourceTransactionManager(dataSource); 
		TransactionTemplate tt = new TransactionTemplate(pm);
		
		// REQUIRES_NEW runs the counter update in its own transaction, so it commits apart from
		// any transaction of the caller.
		tt.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);

		return tt.execute(new TransactionCallback<Long[]>(){
			public Long[] doInTransaction(TransactionStatus status) {
				// DataSourceUtils returns the connection bound to the transaction the template
				// just opened.
				Connection conn = DataSourceUtils.getConnection(dataSource);
				return getIDsFromDB(conn,count);
			}
		});
	}
	
	/***
	 * 获取指定数量的OID
	 * 
	 * @param conn
	 *            数据库连接
	 * @param count
	 *            需要获取OID的个数
	 * @return long[] OID数据
	 */
	private Long[] getIDsFromDB(Connection conn, int count) {
		//生成查询语句
		// for update锁住该行,其他节点同时取号时等待本事务提交
		String query_sql = "select " + this.idValueName + " from " + this.tableName + " t where " + this.idPkName + "=? for update";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		boolean autoCommit = true;
		try {	
			//设置事务不自动提交,调用方已开启事务时加入其事务,由调用方提交
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(query_sql);
			stmt.setString(1, this.idPkValue);
			// The stored column holds the next value to issue. A key with no row starts at 1, and
			// its row is inserted first.
			Long maxId = 1L;
			//查询sql并返回结果集
			rs = stmt.executeQuery();
			//游标,因为maxid是默认从1开始的，如果有则重新设置。
			if (rs.next()) {
				maxId = rs.getLong(1);
			}else{
				//如果没有数据则往表中插入这条数据
				String insert_sql = "insert into " + this.tableName + " (" + this.idPkName + ", " + this.idValueName + ") values(?,?)";
				updateStmt = conn.prepareStatement(insert_sql);
				updateStmt.setString(1, this.idPkValue);
				updateStmt.setLong(2, maxId);
				updateStmt.execute();
				updateStmt.close();
			}
			
			// Issues count consecutive values from maxId and writes back maxId plus count. For
			// example, stored 101 and count 100 give 101..200 and store 201.
			Long[] array = new Long[count];
			
			//在最后的OID值的基础做累加，得到返回的OID数据集
			for (int i = 0; i < count; i++) {
				array[i]= maxId;
				maxId = maxId + 1L;
			}

			//重新设置序列表最后的队列值
			String update_sql = "update " + this.tableName + " set " + this.idValueName
					+ " = ? where " + this.idPkName + " = ?";
			updateStmt = conn.prepareStatement(update_sql);
			updateStmt.setLong(1, maxId);
			updateStmt.setString(2, this.idPkValue);
			updateStmt.executeUpdate();		
			// The commit comes only after the update, so a failure before it rolls back both the
			// insert and the increment. A transaction the caller opened is left to the caller.
			if (autoCommit) {
				conn.commit();
			}
			
			return array;
		} catch (SQLException e) {
			// Any SQL error is rolled back, unless the caller opened the transaction, and rethrown
			// unchecked.
			logger.debug("获取主键OID异常",e);
			e.printStackTrace();
			//回滚
			try {
				if (autoCommit) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				logger.debug("获取主键回滚异常",e1);
				e1.printStackTrace();
				throw new RuntimeException("获取主键回滚异常",e1);
			}
			throw new RuntimeException("获取主键OID异常",e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (updateStmt != null) {
					updateStmt.close();
				}
				conn.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				logger.debug("获取主键OID数据库连接关闭异常",e);
				e.printStackTrace();
				throw new RuntimeException("获取主键OID数据库连接关闭异常",e);
			}
		}
	}
}
