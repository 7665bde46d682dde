/*
 * Implements persistence on PostgreSQL through CGHDBUtil. getDAO builds a fresh table DAO for each
 * entity name, and the other methods run their queries either directly or through those DAOs.
 * updateMyMicroArraysAndDesignsInWSForWorkflow reads designs, microarrays with their attributes
 * and all records, then hands them to the WorkSpace singleton. Database failures are logged
 * through the shared logger and become null, false, 0 or an empty list instead of being thrown.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The application's data in PostgreSQL.
 */
public class PGSQLPersistenceType extends AbstractPersistenceType {

	private static Logger logger = Logger.getLogger(PGSQLPersistenceType.class.getName());

	@Override
	public CghDAO getDAO(String entity) {
		// A new DAO is made on every call, so callers never share DAO state. A null entity makes
		// the string switch throw NullPointerException; any other unmatched name reaches the
		// IllegalArgumentException below.
		switch (entity) {
		case "Design":
			return new PGSQLDesignDAO();
		case "FE":
			return new PGSQLFEDAO();
		case "Workflow":
			return new PGSQLWorkflowDAO();
		case "Record":
			return new PGSQLRecordDAO();
		case "WorkflowStatus":
			return new PGSQLWorkflowStatusDAO();
		case "Users":
			return new PGSQLUsersDAO();
		}
		throw new IllegalArgumentException("No DAO for entity " + entity);
	}

	@Override
	public void updateMyMicroArraysAndDesignsInWSForWorkflow() {
		Designs designs = new Designs();
		MicroArrays microArrays = new MicroArrays();
		Records records = new Records();
		// On a SQLException the catch only logs, so the WorkSpace still gets whatever was read
		// before the failure. For example, if the attribute query fails, designs and microarrays
		// are loaded but records stays the empty list made above.
		try {
			for (Object[] row : CGHDBUtil.query("SELECT design_id, name, amadid, genome_build, num_arrays, is_default, "
					+ "is_default_geml FROM design ORDER BY name")) {
				// Column 4 (num_arrays) is left out of the constructor and stored as text under
				// NumArrays; String.valueOf gives "null" for a NULL count.
				Design design = new Design((String) row[0], (String) row[1], (String) row[2], (String) row[3],
						(Boolean) row[5], (Boolean) row[6]);
				design.getGeneralInfo().put("NumArrays", String.valueOf(row[4]));
				designs.add(design);
			}
			for (Object[] row : CGHDBUtil.query("SELECT microarray_id, name, design_id FROM microarray ORDER BY name")) {
				microArrays.add(new MicroArray((String) row[0], (String) row[1], (String) row[2]));
			}
			// Attributes are attached by looking up the microarray id, so this loop must run after
			// the microarray loop has filled microArrays.
			for (Object[] row : CGHDBUtil.query("SELECT microarray_id, name, value FROM microarray_attribute")) {
				microArrays.getMicroArrayByID((String) row[0]).getAttributes().put((String) row[1], (String) row[2]);
			}
			// The empty condition reads every record with its properties.
			records = new PGSQLRecordDAO().getRecords("");
		} catch (SQLException e) {
			logger.error("Cannot load the designs and microarrays", e);
		}
		WorkSpace.getInstance().setDesigns(designs);
		WorkSpace.getInstance().setMicroArrays(microArrays);
		WorkSpace.getInstance().setRecords(records);
	}

	@Override
	public CghDAO getWorkflowStatusDAO() {
		return getDAO("WorkflowStatus");
	}

	@Override
	public String getCurrentLoggedInUserName() {
		return CGHUtil.getCurrentUser();
	}

	@Override
	public String getUserNameForPersonId(String personId) {
		try {
			return (String) getDAO("Users").getValue(personId, "GET_USERNAME_FROM_USERID", null);
		} catch (CGHException e) {
			logger.error("Cannot read the user " + personId, e);
			return null;
		}
	}

	/** @return the current user, who owns what he saves */
	@Override
	public String getOwnerId() {
		return getCurrentLoggedInUserName();
	}

	/**
	 * Replaces the SAF import format template: SAF column -> attribute.
	 */
	@Override
	public boolean saveSafAttributeColumnMap(int templateId, Map<String, String> columns, String ownerId) {
		try {
			// The old rows are deleted first so the map fully replaces the template; an empty map
			// leaves the template with no rows. Each map key is a SAF column and each value is an
			// attribute.
			CGHDBUtil.update("DELETE FROM saf_mapping_template WHERE template_id = ?", templateId);
			for (Map.Entry<String, String> column : columns.entrySet()) {
				CGHDBUtil.update("INSERT INTO saf_mapping_template (template_id, attribute, saf_column, owner_id) "
						+ "VALUES (?, ?, ?, ?)", templateId, column.getValue(), column.getKey(), ownerId);
			}
			return true;
		} catch (SQLException e) {
			logger.error("Cannot save the SAF import format template", e);
			return false;
		}
	}

	/** @return the names of the quoted, comma separated list that microarrays already have */
	@Override
	public List<String> getDuplicateMicroarrayNames(String names) {
		// The names go into the statement text exactly as given, so the caller must already quote
		// and comma-separate them, e.g. 'A1','B2'.
		return readStrings("SELECT name FROM microarray WHERE name IN (" + names + ")");
	}

	/** @return the highest N of the microarrays named prefix + N, 0 when there is none */
	@Override
	public int getHighestAutoRenamCount(String prefix, boolean flag) {
		int highest = 0;
		// Example: with prefix "Run_" and names Run_3, Run_12 and Run_x, the suffixes are "3",
		// "12" and "x", and the result is 12. Allowing at most nine digits keeps parseInt within
		// int range.
		for (String suffix : readStrings(
				"SELECT substr(name, length(?) + 1) FROM microarray WHERE starts_with(name, ?)", prefix, prefix)) {
			if (suffix.matches("[0-9]{1,9}")) {
				highest = Math.max(highest, Integer.parseInt(suffix));
			}
		}
		return highest;
	}

	/** @return the FE file, or else the image, of the stored external reference */
	@Override
	public String getSingleCellReferenceLocation(String name) {
		// COALESCE takes the file path when it is not null, otherwise the image name; only the
		// first matching row is used.
		List<String> location = readStrings(
				"SELECT COALESCE(reference_file_path, tiff_image_name) FROM sc_external_reference WHERE name = ?",
				name);
		return location.isEmpty() ? null : location.get(0);
	}

	/** @return the stored external references of the AMADID's images */
	@Override
	public List getSingleCellReferences(String amadid, String designId) {
		try {
			return (List) new PGSQLSingleCellExternalReferenceDAO().getValue(amadid, "GET_EXTERNAL_REFERENCES",
					designId);
		} catch (CGHException e) {
			logger.error("Cannot read the external references", e);
			return new ArrayList();
		}
	}

	/** @return a new id for a stored external reference */
	@Override
	public String getUniqueIdForExRefParameters() {
		// Each call advances the sequence, even when the id ends up unused.
		List<String> id = readStrings("SELECT nextval('sc_external_reference_seq')::text");
		return id.isEmpty() ? null : id.get(0);
	}

	/** @return whether a sample (microarray) already has the name */
	@Override
	public boolean isExternalReferenceNameAlreadySet(String name) {
		return !readStrings("SELECT name FROM microarray WHERE name = ?", name).isEmpty();
	}

	/** @return whether an external reference is stored under the name */
	@Override
	public boolean isExternalReferenceNameExists(String name) {
		return !readStrings("SELECT name FROM sc_external_reference WHERE name = ?", name).isEmpty();
	}

	/** @return the first column of the query's rows, none when the query fails */
	private List<String> readStrings(String sql, Object... params) {
		try {
			return CGHDBUtil.column(sql, params);
		} catch (SQLException e) {
			logger.error("Cannot run " + sql, e);
			return new ArrayList<String>();
		}
	}
}
