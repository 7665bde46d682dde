package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SAF rows in PostgreSQL.
 */
public class PGSQLSAFDAO extends SAFDAO {

	@Override
	public boolean addSAFRow(SAFRowData saf, HashMap sqlMap) throws CGHException {
		// GAP: issue 3
		return false;
	}

	@Override
	public void delete(String key) {
		// GAP: issue 3
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		// GAP: issue 3
		return null;
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		// GAP: issue 3
		return null;
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		// GAP: issue 3
	}

	public void deleteList(ArrayList<String> arrayIds) {
		// GAP: issue 3
	}

	public void deleteOnesNotInThisList(ArrayList<String> arrayIds) {
		// GAP: issue 3
	}
}
