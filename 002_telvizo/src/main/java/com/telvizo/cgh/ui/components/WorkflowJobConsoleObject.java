package com.telvizo.cgh.ui.components;

import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;

/**
 * The workflow jobs of the job console.
 */
public class WorkflowJobConsoleObject {

	/** deletes the workflow job with its properties from the database */
	public static void deleteWorkflowJob(String jobId) {
		AbstractPersistenceType.getInstance().getDAO("WorkflowStatus").delete(jobId);
	}
}
