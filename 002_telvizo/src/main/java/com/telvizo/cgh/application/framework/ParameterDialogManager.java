package com.telvizo.cgh.application.framework;

/**
 * Shows a workflow's parameter panel with OK/Cancel and saves its parameters.
 */
public class ParameterDialogManager {

	public void notifyParamterChange() {
		// GAP: issue 4
	}
}
