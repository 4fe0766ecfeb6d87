/*
 * Holds the result of one getDMLLog call: the log rows as maps, split into update, insert and
 * delete lists, plus the sequence up to which the log was read and cleared.
 */
package com.privilix.core.orm.jdbc;

import java.util.List;

/**
 * 关于数据库物化视图日志的信息
 */
public class MVLogData {
    private List update_logs;

    private List insert_logs;

    private List delete_logs;

    /**
     * Highest SEQUENCE$$ among the returned rows, or 0 when none were returned.
     */
    private int maxSequence;

    public List getUpdate_logs() {
        return update_logs;
    }

    public void setUpdate_logs(List update_logs) {
        this.update_logs = update_logs;
    }

    public List getInsert_logs() {
        return insert_logs;
    }

    public void setInsert_logs(List insert_logs) {
        this.insert_logs = insert_logs;
    }

    public List getDelete_logs() {
        return delete_logs;
    }

    public void setDelete_logs(List delete_logs) {
        this.delete_logs = delete_logs;
    }

    public int getMaxSequence() {
        return maxSequence;
    }

    public void setMaxSequence(int maxSequence) {
        this.maxSequence = maxSequence;
    }

}
