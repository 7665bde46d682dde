package com.telvizo.dna.workflow.entity;

import com.telvizo.cgh.dal.entity.Workflow;

/**
 * A DNA analysis workflow run.
 */
public class WorkflowEntity {

	private Workflow workflow;

	public WorkflowEntity(Workflow workflow) {
		this.workflow = workflow;
	}

	/** @return the analysis workflow (method) that the job ran */
	public Workflow getWorkflow() {
		return workflow;
	}
}
