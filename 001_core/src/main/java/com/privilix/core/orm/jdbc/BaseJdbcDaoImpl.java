/*
 * Runs SQL through Spring JDBC templates built from one injected DataSource. Queries come back as
 * lists of row maps via SQLUtils, counts and ORDER BY clauses are built as SQL text, and
 * named-parameter batches go through the second template. It also handles Oracle materialized view
 * logs: createMV_log creates a log with a SEQUENCE column, hasMV_log checks that a table exists,
 * and getDMLLog splits pending log rows into insert, delete and update lists and then deletes
 * them. setDataSource must run before any query, and checkDaoConfig enforces this when DaoSupport
 * initialises the bean.
 */
package com.privilix.core.orm.jdbc;

import com.privilix.core.orm.BaseJdbcDao;
import com.privilix.core.utils.SQLUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.support.DaoSupport;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.util.Assert;

public class BaseJdbcDaoImpl extends DaoSupport implements BaseJdbcDao {
    /**
     * Built from getClass(), so log entries carry the concrete subclass's name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected JdbcTemplate jdbcTemplate;

    protected NamedParameterJdbcTemplate parameterJdbcTemplate;
    /**
     * Both templates wrap the same DataSource, so plain and named-parameter calls draw on the same
     * connections.
     */
    @Resource
    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.parameterJdbcTemplate = new NamedParameterJdbcTemplate(
                dataSource);
    }

    @Override
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
        return parameterJdbcTemplate;
    }

    @Override
    public List find(String sql) {
        SqlRowSet rs = jdbcTemplate.queryForRowSet(sql);
        return SQLUtils.sqlRowSet2List(rs, "", "");
    }

    @Override
    public List find(String sql, String orderBy, String order) {
        // A non-empty result of getOrderSql starts with a space, so it can be appended straight
        // after the query text. With no orderBy the query runs unchanged.
        sql = sql + getOrderSql(orderBy, order);
        return find(sql);
    }

    @Override
    public int findTotalCount(String tableName) {
        String countSql = "";
        // The test is a case-sensitive substring match. "select * from t" becomes select count(*)
        // from (select * from t) counttable, while a bare name such as users is counted directly
        // with counttable as its alias.
        if (StringUtils.contains(tableName, "from")) {
            countSql = "select count(*) from (" + tableName + ") counttable ";
        } else {
            countSql = "select count(*) from " + tableName + " counttable ";
        }
        return jdbcTemplate.queryForInt(countSql);
    }

    /**
     * Pairs comma-separated columns with comma-separated directions by position. For orderBy
     * "name,age" and order "asc,desc" it yields " order by name asc, age desc", and one pair gives
     * " order by name asc". A null orderBy or order gives an empty string, and unequal counts make
     * the Assert throw IllegalArgumentException.
     */
    private String getOrderSql(String orderBy, String order) {
        String orderSql = "";
        String[] orderByArray = StringUtils.split(orderBy, ',');
        String[] orderArray = StringUtils.split(order, ',');
        if (orderByArray != null && order != null) {
            Assert.isTrue(orderByArray.length == orderArray.length,
                    "分页多重排序参数中,排序字段与排序方向的个数不相等");
            for (int i = 0; i < orderByArray.length; i++) {
                // The first pair opens the clause and gets a trailing comma only when more pairs
                // follow. Middle pairs also end with a comma, and the last pair does not.
                if (i == 0) {
                    if (orderByArray.length > 1) {
                        orderSql = orderSql + " order by " + orderByArray[i] + " "
                                + orderArray[i] + ",";
                    } else {
                        orderSql = orderSql + " order by " + orderByArray[i] + " "
                                + orderArray[i];
                    }
                } else if (i == (orderArray.length - 1)) {
                    orderSql = orderSql + " " + orderByArray[i] + " " + orderArray[i];
                } else {
                    orderSql = orderSql + " " + orderByArray[i] + " " + orderArray[i]
                            + ",";
                }
            }
        }
        return orderSql;
    }

    /**
     * DaoSupport calls this from afterPropertiesSet, so a bean whose setDataSource never ran fails
     * at startup instead of on its first query.
     */
    protected void checkDaoConfig() throws IllegalArgumentException {
        if (jdbcTemplate == null) {
            throw new IllegalArgumentException(
                    "'dataSource' or 'jdbcTemplate' is required");
        }
    }

    /**
     * Looks up the upper-cased name in the JDBC metadata across all catalogs, schemas and table
     * types, and returns true if at least one match is found. It takes its own connection from the
     * data source rather than a transaction-bound one. Any SQLException is logged and reported as
     * false.
     */
    @Override
    public boolean hasMV_log(String mv_name) {
        try (Connection conn = jdbcTemplate.getDataSource().getConnection()) {
            DatabaseMetaData metaData = conn.getMetaData();
            ResultSet rs = metaData.getTables(null, null, mv_name.toUpperCase(),
                    null);
            if (!rs.next()) {
                return false;
            }
        } catch (SQLException e) {
            logger.error("判断物化视图日志存在时发生错误!错误信息为:"
                    + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public MVLogData getDMLLog(String mv_name) {
        MVLogData model = new MVLogData();
        // 先定下本次同步的最大序列号,之后写入的日志留待下次同步
        int maxSequence = jdbcTemplate.queryForInt("SELECT MAX(SEQUENCE$$) FROM " + mv_name);
        String idsql = "SELECT * FROM " + mv_name + " WHERE DMLTYPE$$ <> 'U' AND SEQUENCE$$ <= ?";
        String usql = "SELECT a.*  FROM " + mv_name + " a inner join "
                + "(SELECT * FROM(SELECT  m_row$$,sequence$$, row_number() over(partition by M_ROW$$ order by SEQUENCE$$ DESC) rn FROM "
                + mv_name + " WHERE SEQUENCE$$ <= ?) "
                + "  WHERE rn=1) b ON a.SEQUENCE$$=b.SEQUENCE$$ AND a.M_ROW$$=b.M_ROW$$ WHERE DMLTYPE$$ = 'U' ";
        List inserts = new ArrayList();
        List updates = new ArrayList();
        List deletes = new ArrayList();
        List idList = SQLUtils.sqlRowSet2List(jdbcTemplate.queryForRowSet(idsql, maxSequence), "", "");
        List uList = SQLUtils.sqlRowSet2List(jdbcTemplate.queryForRowSet(usql, maxSequence), "", "");
        int sequence = 0;
        // The keys are read in lower case and the sequence is cast to String, so these loops rely
        // on SQLUtils.sqlRowSet2List producing that shape. sequence ends as the highest value
        // across both lists, which is the overall maximum: the newest log row is either an insert,
        // a delete or the latest update of its row. With no rows it stays 0.
        for (Iterator iter = uList.iterator(); iter.hasNext();) {
            Map uMap = (Map) iter.next();
            String dmlType = (String) uMap.get("dmltype$$");
            if ("U".equals(dmlType)) {
                updates.add(uMap);
            }
            int cur = Integer.parseInt((String) uMap.get("sequence$$"));
            if (sequence < cur) {
                sequence = cur;
            }
        }
        for (Iterator iter1 = idList.iterator(); iter1.hasNext();) {
            Map idMap = (Map) iter1.next();
            String dmlType = (String) idMap.get("dmltype$$");
            if ("D".equals(dmlType)) {// 如果mv操作为delete
                deletes.add(idMap);
            } else if ("I".equals(dmlType)) {// 如果mv操作为insert
                inserts.add(idMap);
            }
            int cur = Integer.parseInt((String) idMap.get("sequence$$"));
            if (sequence < cur) {
                sequence = cur;
            }
        }
        model.setInsert_logs(inserts);
        model.setDelete_logs(deletes);
        model.setUpdate_logs(updates);
        model.setMaxSequence(sequence);
        // The consumed log rows are deleted during this read. A caller that fails after this point
        // cannot fetch those changes again unless a surrounding transaction rolls the delete back.
        deleteUsedLog(mv_name, sequence);// 删除mv中本次同步完的日志
        logger.debug("本次物化视图日志从" + mv_name + "中共取出"
                + model.getInsert_logs().size() + "条新增数据,"
                + model.getDelete_logs().size() + "条删除数据,"
                + model.getUpdate_logs().size() + "条修改数据,最大序列号为:"
                + model.getMaxSequence() + ";");
        return model;
    }

    @Override
    public void deleteUsedLog(String mv_name, int sequence) {
        jdbcTemplate.execute("DELETE FROM " + mv_name
                + " WHERE SEQUENCE$$ <= " + sequence);
    }

    @Override
    public Map findByPk(String table_name, String pk_name, Object pk) {
        String sql = "SELECT * FROM (" + table_name + ") t WHERE " + pk_name
                + "=?";
        List list = SQLUtils.sqlRowSet2List(
                jdbcTemplate.queryForRowSet(sql, String.valueOf(pk)), "", "");
        if (list != null && list.size() > 0) {
            return (Map) list.get(0);
        }
        return null;
    }

    @Override
    public List findByTable(String table_name) {
        String sql = "SELECT * FROM (" + table_name + ") t";
        return find(sql);
    }

    @Override
    public void batchUpdate(String sql, List<?> list) {
        parameterJdbcTemplate.batchUpdate(sql, SqlParameterSourceUtils
                .createBatch(list.toArray()));
    }

    @Override
    public void batchUpdate(String sql, Map<String, ?>[] maps) {
        parameterJdbcTemplate.batchUpdate(sql, maps);
    }



    @Override
    public void deleteByPk(String table_name, String pk_name, Object pk_value) {
        // Binds the key as a String, as findByPk does, and deletes every row that matches it.
        String sql = "delete from " + table_name + " where " + pk_name + "=?";
        jdbcTemplate.update(sql, String.valueOf(pk_value));

    }



    @Override
    public void deleteAll(String table_name) {
        // With no WHERE clause this removes every row of the table.
        String sql = "delete from " + table_name;
        jdbcTemplate.execute(sql);
    }



    @Override
    public void createMV_log(String schema, String table_name, String pk_name) {

        if (StringUtils.isNotBlank(schema)) {
            table_name = schema + "." + table_name;
        }
        String sql = "CREATE MATERIALIZED VIEW LOG ON " + table_name + "  WITH ROWID,SEQUENCE(" + pk_name + ")";
        getJdbcTemplate().execute(sql);
    }

    /**
     * Returns the same template as getNamedParameterJdbcTemplate.
     */
    public NamedParameterJdbcTemplate getParameterJdbcTemplate() {
        return parameterJdbcTemplate;
    }

    @Override
    public ResultSet queryForRowSet(String sql) {
        Statement stmt = null;
        ResultSet rs = null;
        DataSource dataSource = getJdbcTemplate().getDataSource();
        Connection conn = DataSourceUtils.getConnection(dataSource);
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
            // 结果读入离线的行集,语句和连接随即释放
            CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
            rowSet.populate(stmt.getResultSet());
            rs = rowSet;
        } catch (SQLException e) {
            logger.error("使用游标执行sql发生错误！", e);
            throw getJdbcTemplate().getExceptionTranslator().translate("queryForRowSet", sql, e);
        } finally {
            JdbcUtils.closeStatement(stmt);
            DataSourceUtils.releaseConnection(conn, dataSource);
        }
        return rs;
    }
}
