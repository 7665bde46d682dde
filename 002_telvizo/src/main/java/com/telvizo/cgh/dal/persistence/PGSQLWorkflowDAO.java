/*
 * Reads and writes the application's workflows and their numbered parameter sets in the tables
 * app_workflow and app_workflow_parameter. getValue builds every Workflow from the first table,
 * then fills their parameter sets from the second, so workflows must exist before their parameters
 * load. setValue upserts each given workflow, replaces all its parameter rows, and commits once,
 * rolling back on an SQL error.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.ParameterSet;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * The workflows and their parameters in PostgreSQL, part of the application state: getValue
 * reads all workflows, setValue stores the given ones.
 */
public class PGSQLWorkflowDAO extends PGSQLTableDAO {

	public PGSQLWorkflowDAO() {
		super("DELETE FROM app_workflow WHERE workflow_id = ?");
	}

	/** @return all stored workflows (Workflows) */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		Workflows workflows = new Workflows();
		try {
			for (Object[] row : CGHDBUtil.query("SELECT workflow_id, name, parameter_dialog FROM app_workflow")) {
				workflows.add(new Workflow((String) row[0], (String) row[1], (String) row[2]));
			}
			for (Object[] row : CGHDBUtil
					.query("SELECT workflow_id, set_number, name, value FROM app_workflow_parameter")) {
				// The set is found by workflow id and made on first use, so a workflow only gets
				// sets whose numbers have a stored parameter.
				workflows.getParameterSet((String) row[0], (Integer) row[1]).getParameterList().put((String) row[2],
						new ParameterSet.Parameter(row[3]));
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		return workflows;
	}

	/** stores the workflows (Workflows) given as new value, with all their parameters */
	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		try {
			Connection con = CGHDBUtil.getConnection();
			con.setAutoCommit(false);
			try {
				for (Workflow workflow : (Workflows) newParamObject) {
					CGHDBUtil.update("INSERT INTO app_workflow VALUES (?, ?, ?) ON CONFLICT (workflow_id) "
							+ "DO UPDATE SET name = EXCLUDED.name, parameter_dialog = EXCLUDED.parameter_dialog",
							workflow.getId(), workflow.getName(), workflow.getParameterDialog());
					// Deleting before reinserting makes the stored parameters match the given sets
					// exactly, so a parameter removed in memory also leaves the table.
					CGHDBUtil.update("DELETE FROM app_workflow_parameter WHERE workflow_id = ?", workflow.getId());
					for (Map.Entry<Integer, ParameterSet> set : workflow.getParameterSets().entrySet()) {
						for (Map.Entry<String, ParameterSet.Parameter> parameter : set.getValue().getParameterList()
								.entrySet()) {
							CGHDBUtil.update("INSERT INTO app_workflow_parameter VALUES (?, ?, ?, ?)", workflow.getId(),
									set.getKey(), parameter.getKey(), (String) parameter.getValue().getValue());
						}
					}
				}
				con.commit();
			} catch (SQLException e) {
				// Undoes the writes made since autocommit was turned off, then rethrows so the
				// outer catch wraps the error in a CGHException.
				con.rollback();
				throw e;
			} finally {
				// Autocommit is restored on every path, so later users of the connection are not
				// left inside an open transaction.
				con.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}
}
