package com.telvizo.sampleutility.dal.persistence;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One row of a sample attribute file (SAF): array id, red and green sample, FE run status
 * and the other columns by name.
 */
public class SAFRowData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the columns that a row holds in fields of its own */
	public static final List<String> OWN_COLUMNS = Arrays.asList("Array ID", "Red Sample", "Green Sample", "Status");

	private String arrayID;

	private String redSample;

	private String greenSample;

	private int feRunStatus;

	private HashMap<String, String> otherValues = new HashMap<String, String>();

	public SAFRowData(String arrayID, String redSample, String greenSample) {
		this.arrayID = arrayID;
		this.redSample = redSample;
		this.greenSample = greenSample;
	}

	public String getArrayID() {
		return arrayID;
	}

	public String getRedSample() {
		return redSample;
	}

	public String getGreenSample() {
		return greenSample;
	}

	/**
	 * @return the value of the named column: "Array ID", "Red Sample", "Green Sample",
	 *         "Status" (the FE run status) or another column
	 */
	public String getOtherValues(String column) {
		switch (column) {
		case "Array ID":
			return arrayID;
		case "Red Sample":
			return redSample;
		case "Green Sample":
			return greenSample;
		case "Status":
			return String.valueOf(feRunStatus);
		default:
			return otherValues.get(column);
		}
	}

	/** @return the other columns by name */
	public HashMap<String, String> getOtherValues() {
		return otherValues;
	}

	public int getFERunStatus() {
		return feRunStatus;
	}

	public void setFERunStatus(int status) {
		feRunStatus = status;
	}
}
