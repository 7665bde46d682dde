package com.telvizo.cgh.dal.persistence;

import java.util.List;
import java.util.Map;

/**
 * The persistence of the application's data; getInstance() gives the configured one.
 */
public abstract class AbstractPersistenceType {

	private static AbstractPersistenceType instance;

	public static synchronized AbstractPersistenceType getInstance() {
		if (instance == null) {
			instance = new PGSQLPersistenceType();
		}
		return instance;
	}

	/** @return the DAO of an entity other than SAF */
	public abstract CghDAO getDAO(String entity);

	/** loads the designs and microarrays of the database into the WorkSpace */
	public abstract void updateMyMicroArraysAndDesignsInWSForWorkflow();

	public abstract CghDAO getWorkflowStatusDAO();

	public abstract String getCurrentLoggedInUserName();

	public abstract String getUserNameForPersonId(String personId);

	public abstract String getOwnerId();

	public abstract boolean saveSafAttributeColumnMap(int templateId, Map<String, String> columns, String ownerId);

	public abstract List<String> getDuplicateMicroarrayNames(String names);

	public abstract int getHighestAutoRenamCount(String prefix, boolean flag);

	public abstract String getSingleCellReferenceLocation(String name);

	public abstract List getSingleCellReferences(String amadid, String designId);

	public abstract String getUniqueIdForExRefParameters();

	public abstract boolean isExternalReferenceNameAlreadySet(String name);

	public abstract boolean isExternalReferenceNameExists(String name);
}
