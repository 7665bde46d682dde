package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SAF rows in PostgreSQL (tables saf_row and saf_value, keyed by Array ID), and the SAF
 * import format template (saf_mapping_template).
 */
public class PGSQLSAFDAO extends SAFDAO {

	private static Logger logger = Logger.getLogger(PGSQLSAFDAO.class.getName());

	@Override
	public boolean addSAFRow(SAFRowData saf, HashMap sqlMap) throws CGHException {
		setValue("", "", saf, sqlMap);
		return true;
	}

	/** deletes the row of the Array ID */
	@Override
	public void delete(String key) {
		ArrayList<String> arrayIds = new ArrayList<String>();
		arrayIds.add(key);
		deleteList(arrayIds);
	}

	/**
	 * @param condition "getAllData": every SAF row; "GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES":
	 *            attribute -> SAF column of the default import format template
	 */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		try {
			Connection con = CGHDBUtil.getConnection();
			if ("getAllData".equals(condition)) {
				Map<String, SAFRowData> rows = new LinkedHashMap<String, SAFRowData>();
				try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(
						"SELECT array_id, red_sample, green_sample, fe_run_status FROM saf_row ORDER BY row_no")) {
					while (rs.next()) {
						SAFRowData row = new SAFRowData(rs.getString(1), rs.getString(2), rs.getString(3));
						row.setFERunStatus(rs.getInt(4));
						rows.put(row.getArrayID(), row);
					}
				}
				try (Statement st = con.createStatement();
						ResultSet rs = st.executeQuery("SELECT array_id, name, value FROM saf_value")) {
					while (rs.next()) {
						rows.get(rs.getString(1)).getOtherValues().put(rs.getString(2), rs.getString(3));
					}
				}
				return new ArrayList<SAFRowData>(rows.values());
			}
			if ("GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES".equals(condition)) {
				Map<String, String> template = new HashMap<String, String>();
				try (Statement st = con.createStatement(); ResultSet rs = st
						.executeQuery("SELECT attribute, saf_column FROM saf_mapping_template WHERE template_id = 1")) {
					while (rs.next()) {
						template.put(rs.getString(1), rs.getString(2));
					}
				}
				return template;
			}
		} catch (SQLException e) {
			throw new CGHException(1000, e);
		}
		return null;
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		return getValue(key, condition, parameterObject);
	}

	/** stores the SAF row (oldParamObject) under its Array ID, replacing the stored one */
	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		SAFRowData row = (SAFRowData) oldParamObject;
		try {
			Connection con = CGHDBUtil.getConnection();
			try (PreparedStatement st = con.prepareStatement("INSERT INTO saf_row (array_id, red_sample, green_sample, "
					+ "fe_run_status) VALUES (?, ?, ?, ?) ON CONFLICT (array_id) DO UPDATE SET red_sample = "
					+ "EXCLUDED.red_sample, green_sample = EXCLUDED.green_sample, fe_run_status = EXCLUDED.fe_run_status")) {
				st.setString(1, row.getArrayID());
				st.setString(2, row.getRedSample());
				st.setString(3, row.getGreenSample());
				st.setInt(4, row.getFERunStatus());
				st.executeUpdate();
			}
			try (PreparedStatement st = con.prepareStatement("DELETE FROM saf_value WHERE array_id = ?")) {
				st.setString(1, row.getArrayID());
				st.executeUpdate();
			}
			try (PreparedStatement st = con.prepareStatement("INSERT INTO saf_value (array_id, name, value) VALUES (?, ?, ?)")) {
				for (Map.Entry<String, String> value : row.getOtherValues().entrySet()) {
					st.setString(1, row.getArrayID());
					st.setString(2, value.getKey());
					st.setString(3, value.getValue());
					st.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new CGHException(1000, e);
		}
	}

	/** deletes the rows of the Array IDs */
	public void deleteList(ArrayList<String> arrayIds) {
		deleteWhere("array_id = ANY (?)", arrayIds);
	}

	/** deletes the rows of the Array IDs other than these */
	public void deleteOnesNotInThisList(ArrayList<String> arrayIds) {
		deleteWhere("NOT array_id = ANY (?)", arrayIds);
	}

	private void deleteWhere(String condition, ArrayList<String> arrayIds) {
		try {
			Connection con = CGHDBUtil.getConnection();
			try (PreparedStatement st = con.prepareStatement("DELETE FROM saf_row WHERE " + condition)) {
				st.setArray(1, con.createArrayOf("varchar", arrayIds.toArray()));
				st.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("Cannot delete SAF rows", e);
		}
	}
}
