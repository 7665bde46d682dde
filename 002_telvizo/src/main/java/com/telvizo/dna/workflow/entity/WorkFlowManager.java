package com.telvizo.dna.workflow.entity;

/**
 * Workflow engine helpers.
 */
public class WorkFlowManager {

	public static final int COMPLETED = 2;

	public static final int FAILED = 3;

	public static final int ABORTED = 4;

	/** the display texts of the workflow status codes */
	private static final String[] STATES = { "Queued", "Running", "Completed", "Failed", "Aborted" };

	/** @return the display text of a workflow status code */
	public static String getWorkflowStateString(int status) {
		return STATES[status];
	}
}
