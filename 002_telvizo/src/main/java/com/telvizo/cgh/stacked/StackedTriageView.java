package com.telvizo.cgh.stacked;

/**
 * The multi-sample (stacked) triage view.
 */
public class StackedTriageView {

	private static final StackedTriageView instance = new StackedTriageView();

	public static StackedTriageView getInstance() {
		return instance;
	}

	public StackedMediator getStackedMediator() {
		// GAP: issue 6
		return null;
	}
}
