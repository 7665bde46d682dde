package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.SQLException;

/**
 * The records (analysis results, one per microarray of a workflow job) in PostgreSQL.
 */
public class PGSQLRecordDAO extends PGSQLTableDAO {

	public PGSQLRecordDAO() {
		super("DELETE FROM record WHERE record_id = ?");
	}

	/**
	 * @param condition "GET_RECORD_BY_MICROARRAY_ID" or "WORKFLOW_JOB"
	 * @param parameterObject the microarray id or the job id
	 * @return the records (Records)
	 */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		try {
			if ("GET_RECORD_BY_MICROARRAY_ID".equals(condition)) {
				return getRecords("WHERE r.microarray_id = ?", parameterObject);
			} else if ("WORKFLOW_JOB".equals(condition)) {
				return getRecords("WHERE r.job_id = ?", parameterObject);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		throw new CGHException(new IllegalArgumentException("No record query " + condition));
	}

	/**
	 * @param where the condition on the record r, empty for all
	 * @return the records with their properties
	 */
	public Records getRecords(String where, Object... params) throws SQLException {
		Records records = new Records();
		Record record = null;
		for (Object[] row : CGHDBUtil.query("SELECT r.record_id, r.microarray_id, r.job_id, r.design_id, "
				+ "r.genome_build, r.user_id, r.status, p.name, p.value FROM record r "
				+ "LEFT JOIN record_property p ON p.record_id = r.record_id " + where + " ORDER BY r.record_id",
				params)) {
			if (record == null || !record.getRecordId().equals(row[0])) {
				record = new Record((String) row[0], (String) row[1], (String) row[2], (String) row[3],
						(String) row[4], (String) row[5], (String) row[6]);
				records.add(record);
			}
			if (row[7] != null) {
				record.getProperties().put((String) row[7], (String) row[8]);
			}
		}
		return records;
	}
}
