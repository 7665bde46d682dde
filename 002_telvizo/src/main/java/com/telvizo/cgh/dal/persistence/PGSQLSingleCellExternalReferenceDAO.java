package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;

/**
 * Single-cell external references in PostgreSQL.
 */
public class PGSQLSingleCellExternalReferenceDAO implements CghDAO {

	@Override
	public void delete(String key) {
		// GAP: issue 4
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		// GAP: issue 4
		return null;
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		// GAP: issue 4
		return null;
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		// GAP: issue 4
	}
}
