package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * The records loaded in the WorkSpace.
 */
public class Records extends ArrayList<Record> {

	private static final long serialVersionUID = 1L;

	public String getWorkflowJobId(String recordId) {
		// GAP: issue 6
		return null;
	}
}
