/*
 * Writes the whole WorkSpace workflow list through the Workflow DAO. It returns true on success,
 * and logs a CGHException and returns false.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;

import org.apache.log4j.Logger;

/**
 * Saves the application state (the workflows and their parameters) in the database.
 */
public class WSaveApplicationState extends Worker {

	private static Logger logger = Logger.getLogger(WSaveApplicationState.class.getName());

	@Override
	public boolean doJob() {
		// When no workflows are loaded there is nothing to save, and the job counts as a success,
		// so ParameterDialogManager's OK still closes.
		if (WorkSpace.getInstance().getWorkflows() == null) {
			return true;
		}
		try {
			AbstractPersistenceType.getInstance().getDAO("Workflow").setValue(null, null, null,
					WorkSpace.getInstance().getWorkflows());
		} catch (CGHException e) {
			logger.error("Cannot save the application state", e);
			return false;
		}
		return true;
	}
}
