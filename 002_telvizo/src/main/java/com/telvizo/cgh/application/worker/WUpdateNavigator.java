/*
 * Reloads the WorkSpace data on the calling thread, then rebuilds the navigator on the Swing event
 * thread.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Reloads the designs, microarrays and records from the database and rebuilds the navigator.
 */
public class WUpdateNavigator extends Worker {

	@Override
	public boolean doJob() {
		AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
		Runnable update = () -> CGHUIManager.getInstance().updateNavigator();
		// invokeAndWait throws when called on the event thread, so the rebuild runs directly
		// there. On any other thread the call blocks until the rebuild ends, and an interruption
		// or a failure inside it returns false.
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(update);
			} catch (InterruptedException | InvocationTargetException e) {
				return false;
			}
		}
		return true;
	}
}
