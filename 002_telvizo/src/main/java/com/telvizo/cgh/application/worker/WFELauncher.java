package com.telvizo.cgh.application.worker;

import com.telvizo.sampleutility.application.utility.UtilityUtil;

/**
 * Launches the Feature Extraction program.
 */
public class WFELauncher {

	/** @return the folder of the Feature Extraction program, ending with a separator */
	public static String getFELocationPath() {
		return UtilityUtil.getLocation();
	}
}
