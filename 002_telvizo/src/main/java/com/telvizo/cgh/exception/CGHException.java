package com.telvizo.cgh.exception;

/**
 * Application exception wrapping a cause, optionally with a numeric error code.
 */
public class CGHException extends Exception {

	private static final long serialVersionUID = 1L;

	public CGHException(Throwable cause) {
		super(cause);
	}

	public CGHException(int errorCode, Throwable cause) {
		super("Error " + errorCode + ": " + cause, cause);
	}
}
