package com.telvizo.cgh.dal.entity;

import java.util.Map;
import java.util.TreeMap;

/**
 * A workflow: its id, name, the class of its parameter dialog (an IParameterDialog) and its
 * parameter sets by number.
 */
public class Workflow {

	private String id;

	private String name;

	private String parameterDialog;

	private Map<Integer, ParameterSet> parameterSets = new TreeMap<Integer, ParameterSet>();

	/** whether the parameters differ from the backup copy of the workflow */
	private boolean dirty;

	public Workflow(String id, String name, String parameterDialog) {
		this.id = id;
		this.name = name;
		this.parameterDialog = parameterDialog;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParameterDialog() {
		return parameterDialog;
	}

	/** @return the parameter set of the number, made when the workflow has none yet */
	public ParameterSet getParameterSet(int setNumber) {
		return parameterSets.computeIfAbsent(setNumber, n -> new ParameterSet());
	}

	public Map<Integer, ParameterSet> getParameterSets() {
		return parameterSets;
	}

	public void setDirtyWorkflowFlag(boolean dirty) {
		this.dirty = dirty;
	}

	/** @return a copy with its own parameter sets */
	public Workflow copy() {
		Workflow copy = new Workflow(id, name, parameterDialog);
		for (Map.Entry<Integer, ParameterSet> set : parameterSets.entrySet()) {
			copy.getParameterSet(set.getKey()).getParameterList().putAll(set.getValue().getParameterList());
		}
		return copy;
	}
}
