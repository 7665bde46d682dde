package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.SQLException;

/**
 * The designs in PostgreSQL: query "All" gives the names of all designs, the grid templates.
 */
public class PGSQLDesignDAO extends PGSQLTableDAO {

	public PGSQLDesignDAO() {
		super("DELETE FROM design WHERE design_id = ?");
	}

	/** @return the names of all designs (List of String) */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		try {
			return CGHDBUtil.column("SELECT name FROM design ORDER BY name");
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}
}
