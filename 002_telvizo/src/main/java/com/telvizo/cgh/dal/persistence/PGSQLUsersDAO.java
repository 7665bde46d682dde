/*
 * Looks up users in app_user. getValue maps a person id to a user name for
 * GET_USERNAME_FROM_USERID and, for any other condition, a user name to a person id; it gives null
 * when no row matches.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * The users in PostgreSQL (table app_user): GET_USERNAME_FROM_USERID (key: person id) and
 * GET_USERID_FROM_USERNAME (key: user name).
 */
public class PGSQLUsersDAO extends PGSQLTableDAO {

	public PGSQLUsersDAO() {
		// person_id is compared as text because keys arrive as String.
		super("DELETE FROM app_user WHERE person_id::text = ?");
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		String sql = "GET_USERNAME_FROM_USERID".equals(condition)
				? "SELECT user_name FROM app_user WHERE person_id::text = ?"
				: "SELECT person_id::text FROM app_user WHERE user_name = ?";
		try {
			List<Object[]> rows = CGHDBUtil.query(sql, key);
			return rows.isEmpty() ? null : rows.get(0)[0];
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}
}
