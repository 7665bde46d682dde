package com.telvizo.dna.workflow.entity;

import com.telvizo.cgh.dal.entity.Workflow;

/**
 * A DNA analysis workflow run.
 */
public class WorkflowEntity {

	public Workflow getWorkflow() {
		// GAP: issue 6
		return null;
	}
}
