package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The users in PostgreSQL (table app_user): GET_USERNAME_FROM_USERID (key: person id) and
 * GET_USERID_FROM_USERNAME (key: user name).
 */
public class PGSQLUsersDAO implements CghDAO {

	@Override
	public void delete(String key) {
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		String sql = "GET_USERNAME_FROM_USERID".equals(condition)
				? "SELECT user_name FROM app_user WHERE person_id::text = ?"
				: "SELECT person_id::text FROM app_user WHERE user_name = ?";
		try (PreparedStatement st = CGHDBUtil.getConnection().prepareStatement(sql)) {
			st.setString(1, key);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}

	/** a lookup gives one value: there is nothing to page */
	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		return getValue(key, condition, parameterObject);
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
	}
}
