package com.telvizo.sampleutility.DNAPlugin;

import com.telvizo.sampleutility.analysisplugin.IRunUtility;

/**
 * The DNA analysis plug-in: runs the analysis workflows on the extracted arrays.
 */
public class ExecuteDNAUtilityWF implements IRunUtility {

	public ExecuteDNAUtilityWF(String input) {
		// GAP: issue 5
	}

	@Override
	public String[] getApplicationTyes() {
		// GAP: issue 5
		return null;
	}

	@Override
	public String[] getWorkflowListByType(String typeName) {
		// GAP: issue 5
		return null;
	}

	@Override
	public boolean doAnalysis(String[] workflowNames) {
		// GAP: issue 5
		return false;
	}

	@Override
	public boolean canRunAnalysis() {
		// GAP: issue 5
		return false;
	}

	public void terminateWorkflow() {
		// GAP: issue 5
	}
}
