package com.telvizo.cgh.stacked;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the records opened in the stacked triage view.
 */
public class StackedMediator {

	private final List records = new ArrayList();

	/** @return the records open in the view (this program opens none) */
	public List getRecords() {
		return records;
	}
}
