package com.valdador.pwfl.xpdl.exception;

/**
 * An XPDL package that the engine reads but the program cannot use.
 */
public class XpdlPackageValidationException extends Exception {

	/**
	 * Checked, so callers must catch or declare it; only a message is carried.
	 */
	public XpdlPackageValidationException(String message) {
		super(message);
	}
}
