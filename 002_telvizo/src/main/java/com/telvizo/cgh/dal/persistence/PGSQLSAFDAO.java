/*
 * Stores SAF rows in PostgreSQL. Each row goes into saf_row, keyed by its Array ID, and its other
 * values go into saf_value as name/value rows. getValue reads the rows back in row_no order, or
 * reads the default import template (template_id 1). addSAFRow routes into setValue and delete
 * routes into deleteList; reads and writes wrap a SQLException in CGHException code 1000, while
 * deletes only log it.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.sql.SQLException;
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
		// The row travels as oldParamObject, which is the argument setValue reads; true is
		// returned whenever no exception is thrown.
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
			if ("getAllData".equals(condition)) {
				// A LinkedHashMap keeps the row_no order and lets the values read next be attached
				// by Array ID.
				Map<String, SAFRowData> rows = new LinkedHashMap<String, SAFRowData>();
				for (Object[] values : CGHDBUtil.query(
						"SELECT array_id, red_sample, green_sample, fe_run_status FROM saf_row ORDER BY row_no")) {
					SAFRowData row = new SAFRowData((String) values[0], (String) values[1], (String) values[2]);
					row.setFERunStatus((Integer) values[3]);
					rows.put(row.getArrayID(), row);
				}
				for (Object[] value : CGHDBUtil.query("SELECT array_id, name, value FROM saf_value")) {
					rows.get(value[0]).getOtherValues().put((String) value[1], (String) value[2]);
				}
				return new ArrayList<SAFRowData>(rows.values());
			}
			if ("GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES".equals(condition)) {
				Map<String, String> template = new HashMap<String, String>();
				for (Object[] row : CGHDBUtil
						.query("SELECT attribute, saf_column FROM saf_mapping_template WHERE template_id = 1")) {
					template.put((String) row[0], (String) row[1]);
				}
				return template;
			}
		} catch (SQLException e) {
			throw new CGHException(1000, e);
		}
		// Any other condition gives null.
		return null;
	}

	/** stores the SAF row (oldParamObject) under its Array ID, replacing the stored one */
	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		SAFRowData row = (SAFRowData) oldParamObject;
		try {
			// The row is upserted, then its stored values are deleted and rewritten, so saf_value
			// ends up matching the row's map exactly. For example, storing {Dye} over a stored
			// {Dye, Lot} leaves only Dye.
			CGHDBUtil.update("INSERT INTO saf_row (array_id, red_sample, green_sample, fe_run_status) VALUES "
					+ "(?, ?, ?, ?) ON CONFLICT (array_id) DO UPDATE SET red_sample = EXCLUDED.red_sample, "
					+ "green_sample = EXCLUDED.green_sample, fe_run_status = EXCLUDED.fe_run_status",
					row.getArrayID(), row.getRedSample(), row.getGreenSample(), row.getFERunStatus());
			CGHDBUtil.update("DELETE FROM saf_value WHERE array_id = ?", row.getArrayID());
			for (Map.Entry<String, String> value : row.getOtherValues().entrySet()) {
				CGHDBUtil.update("INSERT INTO saf_value (array_id, name, value) VALUES (?, ?, ?)", row.getArrayID(),
						value.getKey(), value.getValue());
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
		// ANY over an empty list is false, so an empty list makes NOT true for every non-null
		// Array ID and deletes those rows.
		deleteWhere("NOT array_id = ANY (?)", arrayIds);
	}

	private void deleteWhere(String condition, ArrayList<String> arrayIds) {
		try {
			// The cast to Object makes the String[] one bound parameter for ANY (?); without it,
			// the array would be spread as the varargs themselves.
			CGHDBUtil.update("DELETE FROM saf_row WHERE " + condition, (Object) arrayIds.toArray(new String[0]));
		} catch (SQLException e) {
			logger.error("Cannot delete SAF rows", e);
		}
	}
}
