package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;

/**
 * Base of the DAOs that answer only some of the CghDAO calls: the others are not supported.
 */
public abstract class PGSQLDAO implements CghDAO {

	@Override
	public void delete(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		throw new UnsupportedOperationException();
	}
}
