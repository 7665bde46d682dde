package com.telvizo.cgh.dal.entity;

import java.util.Map;

/**
 * An analysis record: the result of a workflow job for one microarray.
 */
public class Record {

	public String getRecordId() {
		// GAP: issue 6
		return null;
	}

	public String getArrayID() {
		// GAP: issue 6
		return null;
	}

	public String getWorkflowJobId() {
		// GAP: issue 6
		return null;
	}

	public String getDesignId() {
		// GAP: issue 6
		return null;
	}

	public String getGenomeBuild() {
		// GAP: issue 6
		return null;
	}

	public String getUserId() {
		// GAP: issue 6
		return null;
	}

	public String getTriageRecordStatus() {
		// GAP: issue 6
		return null;
	}

	public Map<String, String> getProperties() {
		// GAP: issue 6
		return null;
	}

	public boolean isCheckOut() {
		// GAP: issue 6
		return false;
	}

	public boolean isSignOut() {
		// GAP: issue 6
		return false;
	}

	public void delete() {
		// GAP: issue 6
	}
}
