package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.EncryptDecryptConfigFile;

import java.util.Properties;

/**
 * Entry to the stored entities: a query on an entity goes to the DAO of that entity's
 * persistence source.
 */
public class PersistenceManager {

	/** persistence source per entity (e.g. SAF = RDBMS or SERIALIZED) */
	public static Properties entityPersistenceSourceProps = EncryptDecryptConfigFile
			.decryptPropertiesFile("config/persistence.properties");

	private static final PersistenceManager reference = new PersistenceManager();

	private PersistenceManager() {
	}

	public static PersistenceManager getReference() {
		return reference;
	}

	/**
	 * Runs a query of an entity.
	 *
	 * @param entity entity name ("SAF", "Record", "WorkflowStatus", ...)
	 * @param id key (id or condition) of the query
	 * @param query query name
	 * @param param query parameter
	 * @return the query's result
	 */
	public Object getValue(String entity, String id, String query, Object param)
			throws CGHException, IncompleteImportException {
		return getDAO(entity).getValue(id, query, param);
	}

	private CghDAO getDAO(String entity) {
		if ("SAF".equals(entity)) {
			return ((SAFDAOFactory) SAFDAOFactory.getDAOFactory()).getDAO();
		}
		return AbstractPersistenceType.getInstance().getDAO(entity);
	}
}
