package com.telvizo.cgh.application.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The image files and samples of the current import.
 */
public class SampleParameters {

	private static final SampleParameters instance = new SampleParameters();

	/** global display names of all samples */
	public List<String> allGDNs = new ArrayList<String>();

	public static SampleParameters getInstance() {
		return instance;
	}

	public List getArrayId() {
		// GAP: issue 4
		return null;
	}

	public List getGlobalDisplayName() {
		// GAP: issue 4
		return null;
	}

	public String getFilePath(int index) {
		// GAP: issue 4
		return null;
	}

	public boolean isIVF(int index) {
		// GAP: issue 4
		return false;
	}
}
