package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * The records loaded in the WorkSpace.
 */
public class Records extends ArrayList<Record> {

	private static final long serialVersionUID = 1L;

	/** @return the workflow job of the record, null when the record is not loaded */
	public String getWorkflowJobId(String recordId) {
		for (Record record : this) {
			if (record.getRecordId().equals(recordId)) {
				return record.getWorkflowJobId();
			}
		}
		return null;
	}
}
