package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The designs in PostgreSQL: query "All" gives the names of all designs, the grid templates.
 */
public class PGSQLDesignDAO extends PGSQLDAO {

	/** @return the names of all designs (List of String) */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		List<String> names = new ArrayList<String>();
		try (Statement st = CGHDBUtil.getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT name FROM design ORDER BY name")) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		return names;
	}
}
