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

	private final ArrayList<String> arrayIds = new ArrayList<String>();

	private final ArrayList<String> globalDisplayNames = new ArrayList<String>();

	private final ArrayList<String> filePaths = new ArrayList<String>();

	private final ArrayList<Boolean> ivfFlags = new ArrayList<Boolean>();

	public static SampleParameters getInstance() {
		return instance;
	}

	/** @return the array ids of the samples */
	public List getArrayId() {
		return arrayIds;
	}

	/** @return the global display names of the samples */
	public List getGlobalDisplayName() {
		return globalDisplayNames;
	}

	/** @return the image or FE file of the sample */
	public String getFilePath(int index) {
		return filePaths.get(index);
	}

	/** @return whether the sample is a single-cell (IVF) sample; false when none is held */
	public boolean isIVF(int index) {
		return index < ivfFlags.size() && ivfFlags.get(index);
	}
}
