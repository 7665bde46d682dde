package com.telvizo.cgh.dal.entity;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;

import java.util.HashMap;
import java.util.Map;

/**
 * An analysis record: the result of a workflow job for one microarray.
 */
public class Record {

	/** triage status of a record checked out for review */
	public static final String CHECKED_OUT = "Checked Out";

	/** triage status of a signed-out (reviewed) record */
	public static final String SIGNED_OUT = "Signed Out";

	private String recordId;

	private String arrayId;

	private String workflowJobId;

	private String designId;

	private String genomeBuild;

	private String userId;

	private String triageRecordStatus;

	private Map<String, String> properties = new HashMap<String, String>();

	public Record(String recordId, String arrayId, String workflowJobId, String designId, String genomeBuild,
			String userId, String triageRecordStatus) {
		this.recordId = recordId;
		this.arrayId = arrayId;
		this.workflowJobId = workflowJobId;
		this.designId = designId;
		this.genomeBuild = genomeBuild;
		this.userId = userId;
		this.triageRecordStatus = triageRecordStatus;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getArrayID() {
		return arrayId;
	}

	public String getWorkflowJobId() {
		return workflowJobId;
	}

	public String getDesignId() {
		return designId;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	/** @return the person id of the record's user */
	public String getUserId() {
		return userId;
	}

	public String getTriageRecordStatus() {
		return triageRecordStatus;
	}

	/** @return the record's properties (QC values, IS_RECORD_PASSED) */
	public Map<String, String> getProperties() {
		return properties;
	}

	public boolean isCheckOut() {
		return CHECKED_OUT.equals(triageRecordStatus);
	}

	public boolean isSignOut() {
		return SIGNED_OUT.equals(triageRecordStatus);
	}

	/** deletes the record from the database and the WorkSpace */
	public void delete() {
		AbstractPersistenceType.getInstance().getDAO("Record").delete(recordId);
		Records records = WorkSpace.getInstance().getRecords();
		if (records != null) {
			records.removeIf(record -> record.getRecordId().equals(recordId));
		}
	}
}
