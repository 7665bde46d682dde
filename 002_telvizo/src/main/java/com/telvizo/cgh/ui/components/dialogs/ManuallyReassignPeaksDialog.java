/*
 * Stand-in for the analysis program's manual peak re-assignment dialog
 * (MANUALLY_REASSIGN_PEAKS_DIALOG), which is not rebuilt: it shows the microarray and its jobs,
 * the job chosen in the select-experiment dialog marked. It is in this module, not in stubs/,
 * because it is a command dialog (a CGHDialog) that reads the microarray and its jobs from the
 * WorkSpace, which stubs/ does not see.
 */
package com.telvizo.cgh.ui.components.dialogs;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.ArrayList;
import java.util.List;

public class ManuallyReassignPeaksDialog extends ValuesDialog {

	@Override
	protected String[][] getValues() {
		WorkSpace ws = WorkSpace.getInstance();
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "Microarray", ws.getMicroArrays().getMicroArrayByID((String) ws.get(30556)).getName() });
		for (String jobId : (List<String>) ws.get(30560)) {
			String name;
			try {
				name = (String) PersistenceManager.getReference().getValue("WorkflowStatus", jobId, "name", null);
			} catch (CGHException | IncompleteImportException e) {
				name = jobId;
			}
			boolean chosen = jobId.equals(ws.get(CytoWorkspaceKeys.SELECTED_EXPERIMENT_JOB_ID));
			rows.add(new String[] { "Job", chosen ? name + " (chosen)" : name });
		}
		return rows.toArray(new String[0][]);
	}

	@Override
	public String setDialogTitle() {
		return "Manual Peak Reassignment";
	}
}
