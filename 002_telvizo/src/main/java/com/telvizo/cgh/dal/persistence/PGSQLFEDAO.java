package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Feature Extraction data in PostgreSQL: the protocols mapped to designs and the FE results.
 */
public class PGSQLFEDAO extends PGSQLTableDAO {

	public PGSQLFEDAO() {
		super("DELETE FROM fe_data WHERE array_id = ?");
	}

	/**
	 * @param condition "GET_PROTOCOL_MAPPINGS"
	 * @return the protocols by mapping key (the design id's part before '_' and "X_1_1")
	 */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		if (!"GET_PROTOCOL_MAPPINGS".equals(condition)) {
			throw new CGHException(new IllegalArgumentException("No FE query " + condition));
		}
		Map<String, String> mappings = new HashMap<String, String>();
		try {
			for (Object[] row : CGHDBUtil.query("SELECT mapping_key, protocol FROM fe_protocol_mapping")) {
				mappings.put((String) row[0], (String) row[1]);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		return mappings;
	}
}
