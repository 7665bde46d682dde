package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Entry to the stored entities: a query on an entity goes to the DAO of that entity's
 * persistence source.
 */
public class PersistenceManager {

	private static Logger logger = Logger.getLogger(PersistenceManager.class.getName());

	/** persistence source per entity (e.g. SAF = RDBMS or SERIALIZED) */
	public static Properties entityPersistenceSourceProps = new Properties();

	private static final PersistenceManager reference = new PersistenceManager();

	static {
		try (InputStream in = new FileInputStream("config/persistence.properties")) {
			entityPersistenceSourceProps.load(in);
		} catch (IOException e) {
			logger.error("Cannot read config/persistence.properties", e);
		}
	}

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
