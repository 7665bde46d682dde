package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;

/**
 * Data access object of one entity: reads and writes by key, query name (condition) and parameter.
 */
public interface CghDAO {

	void delete(String key);

	Object getValue(String key, String condition, Object parameterObject) throws CGHException;

	void setValue(String key, String condition, Object oldParamObject, Object newParamObject) throws CGHException;
}
