package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * The workflows of the application.
 */
public class Workflows extends ArrayList<Workflow> {

	private static final long serialVersionUID = 1L;

	public ParameterSet getParameterSet(String workflowId, int setNumber) {
		// GAP: issue 4
		return null;
	}
}
