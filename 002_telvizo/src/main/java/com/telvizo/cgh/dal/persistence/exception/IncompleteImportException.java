package com.telvizo.cgh.dal.persistence.exception;

/**
 * Thrown when data read from the database belongs to an import that did not complete.
 */
public class IncompleteImportException extends Exception {

	private static final long serialVersionUID = 1L;
}
