package com.telvizo.cgh.application.worker;

/**
 * A job that a command runs; a command chain goes on while its workers return true.
 */
public abstract class Worker {

	/** error type/severity reported by the worker */
	protected int errorType;

	/** error code (message id) reported by the worker */
	protected int errorCode;

	/**
	 * Runs the job.
	 *
	 * @return true when the chain may go on
	 */
	public abstract boolean doJob();
}
