package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
		// GAP: issue 4 (Users)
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
		}
		throw new IllegalArgumentException("No DAO for entity " + entity);
	}

	@Override
	public void updateMyMicroArraysAndDesignsInWSForWorkflow() {
		Designs designs = new Designs();
		MicroArrays microArrays = new MicroArrays();
		Records records = new Records();
		try {
			Connection con = CGHDBUtil.getConnection();
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT design_id, name, amadid, genome_build, num_arrays, "
							+ "is_default, is_default_geml FROM design ORDER BY name")) {
				while (rs.next()) {
					Design design = new Design(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getBoolean(6), rs.getBoolean(7));
					design.getGeneralInfo().put("NumArrays", String.valueOf(rs.getInt(5)));
					designs.add(design);
				}
			}
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery(
							"SELECT microarray_id, name, design_id FROM microarray ORDER BY name")) {
				while (rs.next()) {
					microArrays.add(new MicroArray(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
			for (Object[] row : CGHDBUtil.query("SELECT microarray_id, name, value FROM microarray_attribute")) {
				microArrays.getMicroArrayByID((String) row[0]).getAttributes().put((String) row[1], (String) row[2]);
			}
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
			List<Object[]> rows = CGHDBUtil.query("SELECT user_name FROM users WHERE person_id = ?", personId);
			return rows.isEmpty() ? null : (String) rows.get(0)[0];
		} catch (SQLException e) {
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
			Connection con = CGHDBUtil.getConnection();
			try (PreparedStatement st = con.prepareStatement("DELETE FROM saf_mapping_template WHERE template_id = ?")) {
				st.setInt(1, templateId);
				st.executeUpdate();
			}
			try (PreparedStatement st = con.prepareStatement("INSERT INTO saf_mapping_template (template_id, attribute, "
					+ "saf_column, owner_id) VALUES (?, ?, ?, ?)")) {
				for (Map.Entry<String, String> column : columns.entrySet()) {
					st.setInt(1, templateId);
					st.setString(2, column.getValue());
					st.setString(3, column.getKey());
					st.setString(4, ownerId);
					st.executeUpdate();
				}
			}
			return true;
		} catch (SQLException e) {
			logger.error("Cannot save the SAF import format template", e);
			return false;
		}
	}

	@Override
	public List<String> getDuplicateMicroarrayNames(String names) {
		// GAP: issue 4
		return null;
	}

	@Override
	public int getHighestAutoRenamCount(String prefix, boolean flag) {
		// GAP: issue 4
		return 0;
	}

	@Override
	public String getSingleCellReferenceLocation(String name) {
		// GAP: issue 4
		return null;
	}

	@Override
	public List getSingleCellReferences(String amadid, String designId) {
		// GAP: issue 4
		return null;
	}

	@Override
	public String getUniqueIdForExRefParameters() {
		// GAP: issue 4
		return null;
	}

	@Override
	public boolean isExternalReferenceNameAlreadySet(String name) {
		// GAP: issue 4
		return false;
	}

	@Override
	public boolean isExternalReferenceNameExists(String name) {
		// GAP: issue 4
		return false;
	}
}
