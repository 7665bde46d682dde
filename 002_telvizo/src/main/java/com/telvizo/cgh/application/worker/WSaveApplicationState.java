package com.telvizo.cgh.application.worker;

/**
 * Saves the application state (the workflows and their parameters) in the database.
 */
public class WSaveApplicationState extends Worker {

	@Override
	public boolean doJob() {
		// GAP: issue 4
		return true;
	}
}
