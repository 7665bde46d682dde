package com.telvizo.cgh.dal.entity;

import java.util.Map;

/**
 * A workflow job: an analysis run over microarrays, with its output folders in its properties.
 */
public class WorkflowJob {

	private String jobId;

	private String name;

	private Map<String, String> properties;

	public WorkflowJob(String jobId, String name, Map<String, String> properties) {
		this.jobId = jobId;
		this.name = name;
		this.properties = properties;
	}

	public String getJobId() {
		return jobId;
	}

	public String getName() {
		return name;
	}

	/** @return the job's properties (SAMPLE_OUTPUT_DIR, GLOBAL_DISPLAY_NAME, JOB_OUTPUT_DIR, JOB_OUTPUT_FOLDER_NAME) */
	public Map getProperties() {
		return properties;
	}
}
