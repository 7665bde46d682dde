package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.HashMap;

/**
 * This abstract class defines the SAF DAO functionality and will be implemented by the corresponding concrete classes.
 */
public abstract class SAFDAO implements CghDAO{
    /**
     * Stores one SAF row and reports success through the boolean. The serialized implementation
     * always returns false.
     */
    public abstract boolean addSAFRow(SAFRowData saf, HashMap sqlMap) throws CGHException;
}
