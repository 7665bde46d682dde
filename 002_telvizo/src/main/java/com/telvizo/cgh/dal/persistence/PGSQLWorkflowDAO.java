package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.ParameterSet;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
		try (Statement st = CGHDBUtil.getConnection().createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT workflow_id, name, parameter_dialog FROM app_workflow")) {
				while (rs.next()) {
					workflows.add(new Workflow(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
			try (ResultSet rs = st.executeQuery("SELECT workflow_id, set_number, name, value FROM app_workflow_parameter")) {
				while (rs.next()) {
					workflows.getParameterSet(rs.getString(1), rs.getInt(2)).getParameterList().put(rs.getString(3),
							new ParameterSet.Parameter(rs.getString(4)));
				}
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
			try (PreparedStatement workflowSt = con.prepareStatement("INSERT INTO app_workflow VALUES (?, ?, ?) "
					+ "ON CONFLICT (workflow_id) DO UPDATE SET name = EXCLUDED.name");
					PreparedStatement deleteSt = con.prepareStatement(
							"DELETE FROM app_workflow_parameter WHERE workflow_id = ?");
					PreparedStatement parameterSt = con.prepareStatement(
							"INSERT INTO app_workflow_parameter VALUES (?, ?, ?, ?)")) {
				for (Workflow workflow : (Workflows) newParamObject) {
					workflowSt.setString(1, workflow.getId());
					workflowSt.setString(2, workflow.getName());
					workflowSt.setString(3, workflow.getParameterDialog());
					workflowSt.executeUpdate();
					deleteSt.setString(1, workflow.getId());
					deleteSt.executeUpdate();
					for (Map.Entry<Integer, ParameterSet> set : workflow.getParameterSets().entrySet()) {
						for (Map.Entry<String, ParameterSet.Parameter> parameter : set.getValue().getParameterList()
								.entrySet()) {
							parameterSt.setString(1, workflow.getId());
							parameterSt.setInt(2, set.getKey());
							parameterSt.setString(3, parameter.getKey());
							parameterSt.setString(4, (String) parameter.getValue().getValue());
							parameterSt.addBatch();
						}
					}
					parameterSt.executeBatch();
				}
				con.commit();
			} catch (SQLException e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}
}
