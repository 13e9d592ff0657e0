/*
 * Checked exception that takes only a message and stores nothing beyond Exception.
 */
package com.qualelia.client.exceptions;

public class InvalidRegistrationMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRegistrationMSCException(String message) {
		super(message);
	}
}
