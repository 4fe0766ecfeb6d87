/*
 * Hibernate identifier generator that ignores TableGenerator's own value source and asks
 * OIDGeneratorUtils.genID for an ID for the table named by the "target_table" parameter. generate
 * goes through TableGenerator's doWorkInNewTransaction, which calls doWorkInCurrentTransaction
 * with its own connection. The ID is then returned as a String.
 */
package com.privilix.core.orm.hibernate;

import com.privilix.core.common.oid.generator.OIDGeneratorUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.TableGenerator;
import org.hibernate.type.Type;

public class HibernateOIDGenerator extends TableGenerator {

	/**
	 * Filled by configure, which Hibernate runs before any generate call.
	 */
	private String targetTableName ;
	
	public Serializable generate(SessionImplementor session, Object object)
			throws HibernateException {
		return doWorkInNewTransaction(session).toString();
	}

	public Serializable doWorkInCurrentTransaction(Connection conn, String sql) throws SQLException{
		// The sql argument supplied by TableGenerator is not used. Only the connection and the
		// configured table name reach genID.
		return OIDGeneratorUtils.genID(conn, targetTableName);
	}
	 
	@Override
	public void configure(Type type, Properties params, Dialect dialect) {
		// The parent configuration still runs, so TableGenerator's own parameters are processed as
		// usual.
		super.configure(type, params, dialect);
		targetTableName = params.getProperty("target_table", "");
	    
	}
}
