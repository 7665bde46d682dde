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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The DNA analysis plug-in: runs the analysis workflow on each extracted array of the extraction
 * workflow (ARRAYID_IMPORT_FE), one workflow job per array, on a new microarray named by the
 * array's global display name (the workflow's GLOBAL_DISP_NAME_ASSOCIATION_FE) in its design
 * (GT_ASSOCIATION_FE). The analysis workflows of the application come from the database (table
 * analysis_workflow); an array is analysed when the FE verifier passed it (Ws 30448, Success or
 * Warning) and the FE result saver stored its text output; the DNA analysis engine computes its QC
 * values, stored with the array's record.
 */
public class ExecuteDNAUtilityWF implements IRunUtility {

	private static Logger logger = Logger.getLogger(ExecuteDNAUtilityWF.class.getName());

	/**
	 * Fixed at construction; every workflow query below filters on it.
	 */
	private final String application;

	/**
	 * Volatile, so a terminateWorkflow call from another thread is seen by the running loop before
	 * its next array.
	 */
	private volatile boolean terminated;

	/** @param application the analysis application whose workflows are run */
	public ExecuteDNAUtilityWF(String application) {
		this.application = application;
	}

	@Override
	public String[] getApplicationTyes() {
		// On a database error this gives an empty array rather than throwing, so it reads as "no
		// types".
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
		// A database error also makes this return false.
		return getApplicationTyes().length > 0;
	}

	/**
	 * @param inputValues the application, the workflow type, the workflow and the output folder
	 * @return false when the workflow is unknown, an array's analysis failed or it was terminated
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean doAnalysis(String[] inputValues) {
		// Layout of inputValues: [1] is the workflow type, [2] the workflow and [3] the output
		// folder. [0] is not read here.
		String workflow = inputValues[2];
		// The workflow is checked against the database first, so an unknown name stops the run
		// before any array is touched.
		if (!Arrays.asList(getWorkflowListByType(inputValues[1])).contains(workflow)) {
			CGHUtil.setProgressMessage("Analysis: no " + inputValues[1] + " workflow " + workflow, 3);
			return false;
		}
		WorkSpace ws = WorkSpace.getInstance();
		// The three pipe lists run in parallel: entry i of each belongs to the same array. The
		// design and name lists need at least as many entries as arrayIds, or the indexing below
		// fails.
		String[] arrayIds = CGHUtil
				.convertPipeSeperatedStringToStringArray((String) ws.get(FEWorkspaceKeys.ARRAYID_IMPORT_FE));
		String[] designIds = CGHUtil
				.convertPipeSeperatedStringToStringArray((String) ws.get(FEWorkspaceKeys.GT_ASSOCIATION_FE));
		String[] names = CGHUtil.convertPipeSeperatedStringToStringArray(
				CGHUtil.getParameterValueofCurrentWorkflow("GLOBAL_DISP_NAME_ASSOCIATION_FE"));
		// When the status map is absent, every array is skipped and the run returns true.
		Map<String, Integer> statuses = (Map<String, Integer>) ws.get(30448);
		boolean passed = true;
		for (int i = 0; i < arrayIds.length; i++) {
			Integer status = statuses == null ? null : statuses.get(arrayIds[i]);
			String textOutput = textOutput(arrayIds[i]);
			// && binds tighter than ||. An array proceeds only when its status is 1 or 3 and a
			// text output exists. Skipped arrays do not change the result.
			if (status == null || status != 1 && status != 3 || textOutput == null) {
				continue;
			}
			// &= does not short-circuit, so later arrays are still analysed after one fails.
			passed &= analyze(arrayIds[i], names[i], ws.getDesigns().getDesignById(designIds[i]), workflow,
					inputValues[3], textOutput);
		}
		// The workspace is refreshed once, after all arrays, so the new microarrays appear
		// together.
		AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
		// The flag is reset here so a stop request from this run does not stop the next one.
		terminated = false;
		return passed;
	}

	/** stops the analysis before its next array */
	public void terminateWorkflow() {
		// Arrays not yet reached are still stored, as ABORTED jobs without a record.
		terminated = true;
	}

	/**
	 * runs the workflow on one array: a new microarray of the array's global display name, its
	 * workflow job and, when the analysis succeeds, its record with the QC values
	 *
	 * @return true when the array was analysed
	 */
	private boolean analyze(String arrayId, String name, Design design, String workflow, String outputFolder,
			String textOutput) {
		// New ids are made on every call, so analysing an array again adds rows rather than
		// replacing any.
		String microArrayId = UUID.randomUUID().toString();
		String jobId = UUID.randomUUID().toString();
		String jobName = workflow + "_" + name;
		Map<String, String> qc = null;
		// ABORTED stays when the run was stopped before this array.
		int status = WorkFlowManager.ABORTED;
		if (!terminated) {
			try {
				// Only IOException is caught. Any other exception from the engine leaves
				// doAnalysis.
				qc = DnaAnalysisEngine.analyze(new File(textOutput));
				status = WorkFlowManager.COMPLETED;
			} catch (IOException e) {
				logger.error("Analysis of " + arrayId + " failed", e);
				status = WorkFlowManager.FAILED;
			}
		}
		CGHUtil.setProgressMessage("Analysis of " + name + " (" + arrayId + "): "
				+ WorkFlowManager.getWorkflowStateString(status) + (qc == null ? "" : " " + qc), 3);
		// This can be null when registering the user fails; the job and record then carry a null
		// user.
		String userId = CytoUtil.getPersonIdForCurrentUser();
		try {
			// Rows are inserted so that referenced rows come first: microarray, job, job
			// properties, job link, then record and its values.
			CGHDBUtil.update("INSERT INTO microarray (microarray_id, name, design_id) VALUES (?, ?, ?)", microArrayId,
					name, design.getId());
			new MicroArray(microArrayId, name, design.getId()).setAttribute("Array ID", arrayId);
			CGHDBUtil.update("INSERT INTO workflow_job (job_id, name, workflow, status, user_id) VALUES (?, ?, ?, ?, ?)",
					jobId, jobName, workflow, status, userId);
			// One statement inserts three property rows, each repeating jobId, so the parameters
			// alternate between jobId and a value.
			CGHDBUtil.update("INSERT INTO workflow_job_property (job_id, name, value) VALUES (?, 'JOB_OUTPUT_DIR', ?), "
					+ "(?, 'JOB_OUTPUT_FOLDER_NAME', ?), (?, 'GLOBAL_DISPLAY_NAME', ?)", jobId, outputFolder, jobId,
					jobName, jobId, name);
			CGHDBUtil.update("INSERT INTO workflow_job_microarray (job_id, microarray_id) VALUES (?, ?)", jobId,
					microArrayId);
			// FAILED or ABORTED jobs keep their microarray and job rows but get no record.
			if (qc != null) {
				String recordId = UUID.randomUUID().toString();
				CGHDBUtil.update("INSERT INTO record (record_id, job_id, microarray_id, design_id, genome_build, user_id) "
						+ "VALUES (?, ?, ?, ?, ?, ?)", recordId, jobId, microArrayId, design.getId(),
						design.getGenomeBuild(), userId);
				// One record_property row per QC value, named by the engine's map key.
				for (Map.Entry<String, String> value : qc.entrySet()) {
					CGHDBUtil.update("INSERT INTO record_property (record_id, name, value) VALUES (?, ?, ?)", recordId,
							value.getKey(), value.getValue());
				}
			}
		} catch (SQLException e) {
			logger.error("Cannot store the analysis of " + arrayId, e);
			// A storage failure counts as a failed array for the whole run.
			return false;
		}
		return status == WorkFlowManager.COMPLETED;
	}

	/** @return the FE text output last saved for the array, null when none */
	private static String textOutput(String arrayId) {
		try {
			// When an array was saved several times, the highest fe_data_id wins.
			List<String> rows = CGHDBUtil.column("SELECT text_output FROM fe_data WHERE array_id = ? "
					+ "ORDER BY fe_data_id DESC LIMIT 1", arrayId);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (SQLException e) {
			logger.error("Cannot read the FE result of " + arrayId, e);
			return null;
		}
	}

	private static String[] names(String query, Object... params) {
		try {
			// Any database error gives an empty array.
			return CGHDBUtil.column(query, params).toArray(new String[0]);
		} catch (SQLException e) {
			logger.error("Cannot read the analysis workflows", e);
			return new String[0];
		}
	}
}
