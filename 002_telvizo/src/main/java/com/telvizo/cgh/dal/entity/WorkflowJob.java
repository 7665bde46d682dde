package com.telvizo.cgh.dal.entity;

import java.util.Map;

/**
 * A workflow job: an analysis run over microarrays, with its output folders in its properties.
 */
public class WorkflowJob {

	public String getJobId() {
		// GAP: issue 6
		return null;
	}

	public String getName() {
		// GAP: issue 6
		return null;
	}

	public Map getProperties() {
		// GAP: issue 6
		return null;
	}
}
