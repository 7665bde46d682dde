package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.dna.workflow.entity.WorkFlowManager;
import com.telvizo.dna.workflow.entity.WorkflowEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workflow jobs (status, user, analysis workflow, properties) in PostgreSQL.
 */
public class PGSQLWorkflowStatusDAO extends PGSQLTableDAO {

	public PGSQLWorkflowStatusDAO() {
		super("DELETE FROM workflow_job WHERE job_id = ?");
	}

	/**
	 * @param key the job id
	 * @param condition "" (the WorkflowJob), "name", "status" (Integer), "getUserIdForWorkflow",
	 *            "DNAx_WORKFLOW" (WorkflowEntity), or "GET_FAILED_ABORTED_WORKFLOW_IDS_FOR_MICROARRAY"
	 *            with the microarray id under "param1" of the parameter map
	 * @return the value, null when there is no such job
	 */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		try {
			if ("GET_FAILED_ABORTED_WORKFLOW_IDS_FOR_MICROARRAY".equals(condition)) {
				return CGHDBUtil.column("SELECT j.job_id FROM workflow_job j JOIN workflow_job_microarray m "
						+ "ON m.job_id = j.job_id WHERE m.microarray_id = ? AND j.status IN (?, ?) ORDER BY j.job_id",
						((Map) parameterObject).get("param1"), WorkFlowManager.FAILED, WorkFlowManager.ABORTED);
			}
			List<Object[]> rows = CGHDBUtil.query("SELECT name, status, user_id, workflow FROM workflow_job "
					+ "WHERE job_id = ?", key);
			if (rows.isEmpty()) {
				return null;
			}
			Object[] job = rows.get(0);
			if ("".equals(condition)) {
				Map<String, String> properties = new HashMap<String, String>();
				for (Object[] row : CGHDBUtil.query("SELECT name, value FROM workflow_job_property WHERE job_id = ?",
						key)) {
					properties.put((String) row[0], (String) row[1]);
				}
				return new WorkflowJob(key, (String) job[0], properties);
			} else if ("name".equals(condition)) {
				return job[0];
			} else if ("status".equals(condition)) {
				return job[1];
			} else if ("getUserIdForWorkflow".equals(condition)) {
				return job[2];
			} else if ("DNAx_WORKFLOW".equals(condition)) {
				return job[3] == null ? null : new WorkflowEntity(new Workflow(null, (String) job[3], null));
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		throw new CGHException(new IllegalArgumentException("No workflow status query " + condition));
	}

	/**
	 * @param key the workflow folder name
	 * @param condition "extractionStatus": the FE statuses (microarray id -> status) of the
	 *            folder's microarrays
	 */
	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		if (!"extractionStatus".equals(condition)) {
			super.setValue(key, condition, oldParamObject, newParamObject);
			return;
		}
		try {
			for (Map.Entry<?, ?> status : ((Map<?, ?>) oldParamObject).entrySet()) {
				CGHDBUtil.update("INSERT INTO workflow_extraction_status (folder_name, microarray_id, status) "
						+ "VALUES (?, ?, ?) ON CONFLICT (folder_name, microarray_id) DO UPDATE SET status = "
						+ "EXCLUDED.status", key, status.getKey(), status.getValue());
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}
}
