/*
 * Checked exception carrying just a message; callers must catch or declare it.
 */
package com.qualelia.client.exceptions;

public class InsufficientRightsMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public InsufficientRightsMSCException(String message) {
		super(message);
	}
}
