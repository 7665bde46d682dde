/*
 * Keeps one eagerly created view, and with it one StackedMediator, so every caller of getInstance
 * shares the same mediator.
 */
package com.telvizo.cgh.stacked;

/**
 * The multi-sample (stacked) triage view.
 */
public class StackedTriageView {

	private static final StackedTriageView instance = new StackedTriageView();

	private final StackedMediator stackedMediator = new StackedMediator();

	public static StackedTriageView getInstance() {
		return instance;
	}

	public StackedMediator getStackedMediator() {
		return stackedMediator;
	}
}
