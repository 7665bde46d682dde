package com.telvizo.cgh.ui.components;

/**
 * The workflow jobs of the job console.
 */
public class WorkflowJobConsoleObject {

	public static void deleteWorkflowJob(String jobId) {
		// GAP: issue 6
	}
}
