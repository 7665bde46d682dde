package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Selects the extraction workflow in the WorkSpace: the workflows are loaded from the database
 * when the WorkSpace holds none yet, and the extraction workflow is made on first use.
 */
public class WSelectExtractionWorkflow extends Worker {

	/** name of the extraction workflow */
	public static final String EXTRACTION_WORKFLOW = "Feature Extraction";

	/** its parameter dialog: the images to extract */
	private static final String PARAMETER_DIALOG = "com.telvizo.sampleutility.ui.ImportImageFilesParamPanel";

	private static Logger logger = Logger.getLogger(WSelectExtractionWorkflow.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		try {
			if (ws.getWorkflows() == null) {
				ws.setWorkflows((Workflows) PersistenceManager.getReference().getValue("Workflow", null, "All", null));
			}
		} catch (CGHException | IncompleteImportException e) {
			logger.error("Cannot load the workflows", e);
			return false;
		}
		Workflow workflow = ws.getWorkflows().getWorkflowByName(EXTRACTION_WORKFLOW);
		if (workflow == null) {
			workflow = new Workflow(UUID.randomUUID().toString(), EXTRACTION_WORKFLOW, PARAMETER_DIALOG);
			ws.getWorkflows().add(workflow);
		}
		ws.setSelectedWorkflow(workflow);
		return true;
	}
}
