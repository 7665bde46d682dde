package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The DAO of an entity kept in a PostgreSQL table: deletes by key; its subclass answers the queries.
 */
public abstract class PGSQLTableDAO implements CghDAO {

	private static Logger logger = Logger.getLogger(PGSQLTableDAO.class.getName());

	/** the statement deleting a row by its key */
	private final String deleteStatement;

	protected PGSQLTableDAO(String deleteStatement) {
		this.deleteStatement = deleteStatement;
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		throw new CGHException(new UnsupportedOperationException("No update " + condition));
	}

	/** deletes the row of the key with what belongs to it */
	@Override
	public void delete(String key) {
		try {
			CGHDBUtil.update(deleteStatement, key);
		} catch (SQLException e) {
			logger.error("Cannot delete " + key, e);
		}
	}
}
