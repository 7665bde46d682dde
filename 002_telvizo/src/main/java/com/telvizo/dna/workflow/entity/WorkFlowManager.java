package com.telvizo.dna.workflow.entity;

/**
 * Workflow engine helpers.
 */
public class WorkFlowManager {

	/** @return the display text of a workflow status code */
	public static String getWorkflowStateString(int status) {
		// GAP: issue 6
		return null;
	}
}
