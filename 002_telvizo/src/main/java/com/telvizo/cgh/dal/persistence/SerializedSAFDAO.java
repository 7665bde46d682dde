/*
 * Serialized SAF data access object whose operations carry out no persistence: addSAFRow always
 * reports false, both getValue overloads return null, and delete and setValue return without doing
 * anything, so callers get no stored SAF rows back from it.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.HashMap;

public class SerializedSAFDAO extends SAFDAO {

    public boolean addSAFRow(SAFRowData saf, HashMap sqlMap)
            throws CGHException {
        return false;
    }

    public void delete(String tableName) {
    }

    public Object getValue(String key, String condition, final Object parameterObject) throws CGHException {
        return null;
    }

    public Object getValue(String key, String condition, final Object parameterObject, int skip, int max) throws CGHException {
        return null;
    }

    public void setValue(String key, String condition, final Object oldParamObject, final Object newParamObject) throws CGHException {

    }


}
