package com.telvizo.cgh.stacked;

import java.util.List;

/**
 * Holds the records opened in the stacked triage view.
 */
public class StackedMediator {

	public List getRecords() {
		// GAP: issue 6
		return null;
	}
}
