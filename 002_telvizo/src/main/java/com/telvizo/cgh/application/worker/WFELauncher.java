package com.telvizo.cgh.application.worker;

/**
 * Launches the Feature Extraction program.
 */
public class WFELauncher {

	/** @return the folder of the Feature Extraction program, ending with a separator */
	public static String getFELocationPath() {
		// GAP: issue 4
		return null;
	}
}
