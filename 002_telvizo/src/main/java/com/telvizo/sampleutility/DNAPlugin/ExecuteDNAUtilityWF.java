package com.telvizo.sampleutility.DNAPlugin;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.dna.workflow.entity.WorkFlowManager;
import com.telvizo.sampleutility.analysisplugin.IRunUtility;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import dnaanalysis.DnaAnalysisEngine;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The DNA analysis plug-in: runs the analysis workflow on each extracted array, one workflow job
 * per array. The analysis workflows of the application come from the database (table
 * analysis_workflow); the arrays are those the FE verifier passed (Ws 30448, Success or Warning)
 * with their FE text output stored by the FE result saver; the DNA analysis engine computes each
 * array's QC values, stored with the array's record.
 */
public class ExecuteDNAUtilityWF implements IRunUtility {

	private static Logger logger = Logger.getLogger(ExecuteDNAUtilityWF.class.getName());

	private final String application;

	private volatile boolean terminated;

	/** @param application the analysis application whose workflows are run */
	public ExecuteDNAUtilityWF(String application) {
		this.application = application;
	}

	@Override
	public String[] getApplicationTyes() {
		return names("SELECT DISTINCT type FROM analysis_workflow WHERE application = ? ORDER BY type", application);
	}

	@Override
	public String[] getWorkflowListByType(String typeName) {
		return names("SELECT name FROM analysis_workflow WHERE application = ? AND type = ? ORDER BY name",
				application, typeName);
	}

	/** @return true when the database holds analysis workflows of the application */
	@Override
	public boolean canRunAnalysis() {
		return getApplicationTyes().length > 0;
	}

	/**
	 * @param workflowNames the application, the workflow type, the workflow and the output folder
	 * @return false when the workflow is unknown, an array's analysis failed or it was terminated
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean doAnalysis(String[] workflowNames) {
		String workflow = workflowNames[2];
		if (!Arrays.asList(getWorkflowListByType(workflowNames[1])).contains(workflow)) {
			CGHUtil.setProgressMessage("Analysis: no " + workflowNames[1] + " workflow " + workflow, 3);
			return false;
		}
		WorkSpace ws = WorkSpace.getInstance();
		List<String> arrayIds = Arrays.asList(
				CGHUtil.convertPipeSeperatedStringToStringArray((String) ws.get(FEWorkspaceKeys.ARRAYID_IMPORT_FE)));
		String[] designIds = CGHUtil
				.convertPipeSeperatedStringToStringArray((String) ws.get(FEWorkspaceKeys.GT_ASSOCIATION_FE));
		Map<String, Integer> statuses = new TreeMap<String, Integer>();
		if (ws.get(30448) != null) {
			statuses.putAll((Map<String, Integer>) ws.get(30448));
		}
		boolean passed = true;
		for (Map.Entry<String, Integer> status : statuses.entrySet()) {
			int index = arrayIds.indexOf(status.getKey());
			String textOutput = textOutput(status.getKey());
			if (index == -1 || textOutput == null || status.getValue() != 1 && status.getValue() != 3) {
				continue;
			}
			passed &= analyze(status.getKey(), ws.getDesigns().getDesignById(designIds[index]), workflow,
					workflowNames[3], textOutput);
		}
		AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
		return passed;
	}

	/** stops the analysis before its next array */
	public void terminateWorkflow() {
		terminated = true;
	}

	/**
	 * runs the workflow on one array: its microarray, its workflow job and, when the analysis
	 * succeeds, its record with the QC values
	 *
	 * @return true when the array was analysed
	 */
	private boolean analyze(String arrayId, Design design, String workflow, String outputFolder,
			String textOutput) {
		String jobId = UUID.randomUUID().toString();
		String jobName = workflow + "_" + arrayId;
		Map<String, String> qc = null;
		int status = WorkFlowManager.ABORTED;
		if (!terminated) {
			try {
				qc = DnaAnalysisEngine.analyze(new File(textOutput));
				status = WorkFlowManager.COMPLETED;
			} catch (IOException e) {
				logger.error("Analysis of " + arrayId + " failed", e);
				status = WorkFlowManager.FAILED;
			}
		}
		CGHUtil.setProgressMessage("Analysis of " + arrayId + ": " + WorkFlowManager.getWorkflowStateString(status)
				+ (qc == null ? "" : " " + qc), 3);
		try {
			if (CGHDBUtil.update("INSERT INTO microarray (microarray_id, name, design_id) VALUES (?, ?, ?) "
					+ "ON CONFLICT DO NOTHING", arrayId, arrayId, design.getId()) == 1) {
				new MicroArray(arrayId, arrayId, design.getId()).setAttribute("Array ID", arrayId);
			}
			CGHDBUtil.update("INSERT INTO workflow_job (job_id, name, workflow, status, user_id) VALUES (?, ?, ?, ?, ?)",
					jobId, jobName, workflow, status, CytoUtil.getPersonIdForCurrentUser());
			CGHDBUtil.update("INSERT INTO workflow_job_property (job_id, name, value) VALUES (?, 'JOB_OUTPUT_DIR', ?), "
					+ "(?, 'JOB_OUTPUT_FOLDER_NAME', ?), (?, 'GLOBAL_DISPLAY_NAME', ?)", jobId, outputFolder, jobId,
					jobName, jobId, arrayId);
			CGHDBUtil.update("INSERT INTO workflow_job_microarray (job_id, microarray_id) VALUES (?, ?)", jobId, arrayId);
			if (qc != null) {
				String recordId = UUID.randomUUID().toString();
				CGHDBUtil.update("INSERT INTO record (record_id, job_id, microarray_id, design_id, genome_build, user_id) "
						+ "VALUES (?, ?, ?, ?, ?, ?)", recordId, jobId, arrayId, design.getId(), design.getGenomeBuild(),
						CytoUtil.getPersonIdForCurrentUser());
				for (Map.Entry<String, String> value : qc.entrySet()) {
					CGHDBUtil.update("INSERT INTO record_property (record_id, name, value) VALUES (?, ?, ?)", recordId,
							value.getKey(), value.getValue());
				}
			}
		} catch (SQLException e) {
			logger.error("Cannot store the analysis of " + arrayId, e);
			return false;
		}
		return status == WorkFlowManager.COMPLETED;
	}

	/** @return the FE text output last saved for the array, null when none */
	private static String textOutput(String arrayId) {
		try {
			List<Object[]> rows = CGHDBUtil.query("SELECT text_output FROM fe_data WHERE array_id = ? "
					+ "ORDER BY fe_data_id DESC LIMIT 1", arrayId);
			return rows.isEmpty() ? null : (String) rows.get(0)[0];
		} catch (SQLException e) {
			logger.error("Cannot read the FE result of " + arrayId, e);
			return null;
		}
	}

	private static String[] names(String query, Object... params) {
		List<String> names = new ArrayList<String>();
		try {
			for (Object[] row : CGHDBUtil.query(query, params)) {
				names.add((String) row[0]);
			}
		} catch (SQLException e) {
			logger.error("Cannot read the analysis workflows", e);
		}
		return names.toArray(new String[0]);
	}
}
