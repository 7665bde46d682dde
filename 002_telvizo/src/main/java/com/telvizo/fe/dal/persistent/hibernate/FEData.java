/*
 * Holds the ten values of one extraction result, filled through setters and read through getters.
 * FEListHome reads each of them as one parameter of its fe_data insert. Fields that are never set
 * stay null.
 */
package com.telvizo.fe.dal.persistent.hibernate;

/**
 * One Feature Extraction result.
 */
public class FEData {

	private String feProtocol;

	/**
	 * Stored in array_id, and named in the log message when its insert fails.
	 */
	private String arrayId;

	/**
	 * Goes to the text_output column.
	 */
	private String feTextOutputFileLocation;

	private String qcReportName;

	private String qcReportLocation;

	/**
	 * Goes to the data_directory column.
	 */
	private String dataDirectoryLocation;

	private String barcode;

	/**
	 * Kept as java.sql.Date so it can be bound directly as a JDBC parameter for the
	 * extraction_date column.
	 */
	private java.sql.Date extractionDate;

	private String feVersion;

	/**
	 * Goes to the user_name column.
	 */
	private String user;

	public void setFeProtocol(String feProtocol) {
		this.feProtocol = feProtocol;
	}

	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public void setFeTextOutputFileLocation(String feTextOutputFileLocation) {
		this.feTextOutputFileLocation = feTextOutputFileLocation;
	}

	public void setQcReportName(String qcReportName) {
		this.qcReportName = qcReportName;
	}

	public void setQcReportLocation(String qcReportLocation) {
		this.qcReportLocation = qcReportLocation;
	}

	public void setDataDirectoryLocation(String dataDirectoryLocation) {
		this.dataDirectoryLocation = dataDirectoryLocation;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setExtractionDate(java.sql.Date extractionDate) {
		this.extractionDate = extractionDate;
	}

	public void setFeVersion(String feVersion) {
		this.feVersion = feVersion;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFeProtocol() {
		return feProtocol;
	}

	public String getArrayId() {
		return arrayId;
	}

	public String getFeTextOutputFileLocation() {
		return feTextOutputFileLocation;
	}

	public String getQcReportName() {
		return qcReportName;
	}

	public String getQcReportLocation() {
		return qcReportLocation;
	}

	public String getDataDirectoryLocation() {
		return dataDirectoryLocation;
	}

	public String getBarcode() {
		return barcode;
	}

	public java.sql.Date getExtractionDate() {
		return extractionDate;
	}

	public String getFeVersion() {
		return feVersion;
	}

	public String getUser() {
		return user;
	}
}
