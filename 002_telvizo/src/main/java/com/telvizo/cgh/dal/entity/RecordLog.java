/*
 * Holds one audit log entry of a record as a plain bean: record id, sample info, job name, status,
 * time stamp and owner, each set and read through its own accessor with no checks.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Date;

/**
 * An audit log entry of a record.
 */
public class RecordLog {

	private String recordId;

	private String sampleInfo;

	private String jobName;

	private String status;

	/**
	 * The Date is stored as the same object passed to the setter and returned as is, so changing
	 * it elsewhere changes this entry too.
	 */
	private Date timeStamp;

	private String recordOwner;

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setSampleInfo(String sampleInfo) {
		this.sampleInfo = sampleInfo;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setRecordOwner(String recordOwner) {
		this.recordOwner = recordOwner;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getSampleInfo() {
		return sampleInfo;
	}

	public String getJobName() {
		return jobName;
	}

	public String getStatus() {
		return status;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public String getRecordOwner() {
		return recordOwner;
	}
}
