/*
 * One eagerly built instance, reached through getInstance(), holds all this state, and the private
 * constructor keeps any other from being made. Keyed values pass through the synchronized get and
 * set. The loaded collections and the workflow fields are plain fields that callers read and
 * replace without any locking.
 */
package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;

import java.util.HashMap;
import java.util.Map;

/**
 * Application-wide store: values under int keys (CytoWorkspaceKeys, FEWorkspaceKeys and
 * literal keys) and the designs, microarrays, records and workflows loaded from the database.
 */
public class WorkSpace {

	private static final WorkSpace instance = new WorkSpace();

	/**
	 * Keys are autoboxed ints. A later set under the same key replaces the earlier value, and get
	 * returns null for a key never set, which the file chooser dialog reads as no stored folder.
	 */
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();

	private Designs designs;

	private MicroArrays microArrays;

	private Records records;

	private Workflows workflows;

	/**
	 * ParameterDialogManager replaces this with its opening copy on Cancel, both here and in the
	 * workflow list.
	 */
	private Workflow selectedWorkflow;

	private Workflow backupWorkflow;

	private WorkSpace() {
	}

	public static WorkSpace getInstance() {
		return instance;
	}

	public synchronized Object get(int key) {
		return values.get(key);
	}

	public synchronized void set(int key, Object value) {
		values.put(key, value);
	}

	public Designs getDesigns() {
		return designs;
	}

	public void setDesigns(Designs designs) {
		this.designs = designs;
	}

	public MicroArrays getMicroArrays() {
		return microArrays;
	}

	public void setMicroArrays(MicroArrays microArrays) {
		this.microArrays = microArrays;
	}

	public Records getRecords() {
		return records;
	}

	public void setRecords(Records records) {
		this.records = records;
	}

	public Workflows getWorkflows() {
		return workflows;
	}

	public void setWorkflows(Workflows workflows) {
		this.workflows = workflows;
	}

	public Workflow getSelectedWorkflow() {
		return selectedWorkflow;
	}

	public void setSelectedWorkflow(Workflow selectedWorkflow) {
		this.selectedWorkflow = selectedWorkflow;
	}

	public void setBackupWorkflow(Workflow backupWorkflow) {
		this.backupWorkflow = backupWorkflow;
	}
}
