package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * The workflows of the application.
 */
public class Workflows extends ArrayList<Workflow> {

	private static final long serialVersionUID = 1L;

	public Workflow getWorkflowByName(String name) {
		for (Workflow workflow : this) {
			if (workflow.getName().equals(name)) {
				return workflow;
			}
		}
		return null;
	}

	/** @return the parameter set of the number of the workflow with the id */
	public ParameterSet getParameterSet(String workflowId, int setNumber) {
		for (Workflow workflow : this) {
			if (workflow.getId().equals(workflowId)) {
				return workflow.getParameterSet(setNumber);
			}
		}
		return null;
	}
}
