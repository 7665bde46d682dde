package com.telvizo.sampleutility.dal.persistence;

import java.io.Serializable;

/**
 * One row of a sample attribute file (SAF).
 */
public class SAFRowData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getArrayID() {
		// GAP: issue 3
		return null;
	}

	public String getGreenSample() {
		// GAP: issue 3
		return null;
	}

	public String getOtherValues(String column) {
		// GAP: issue 3
		return null;
	}

	public int getFERunStatus() {
		// GAP: issue 3
		return 0;
	}

	public void setFERunStatus(int status) {
		// GAP: issue 3
	}
}
