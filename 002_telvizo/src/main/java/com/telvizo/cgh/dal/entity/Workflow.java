package com.telvizo.cgh.dal.entity;

/**
 * A workflow: its id, name and parameter sets.
 */
public class Workflow {

	private String id;

	private String name;

	public Workflow() {
	}

	public Workflow(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDirtyWorkflowFlag(boolean dirty) {
		// GAP: issue 4
	}
}
