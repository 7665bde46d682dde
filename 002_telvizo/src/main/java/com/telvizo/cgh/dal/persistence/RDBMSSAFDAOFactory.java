package com.telvizo.cgh.dal.persistence;

/**
 * This class is used to get SAF PGSQL DAO object. 
 * It creates a new PGSQLSAFDAO object.
 */
public class RDBMSSAFDAOFactory extends SAFDAOFactory {

	/**
	 * Every call builds a new PGSQLSAFDAO, so instances are never shared between callers.
	 */
	@Override
	public CghDAO getDAO(){
			return new PGSQLSAFDAO();		
	}
}
