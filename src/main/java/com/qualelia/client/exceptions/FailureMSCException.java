/*
 * Checked exception built only with a message, kept as Exception's message.
 */
package com.qualelia.client.exceptions;

public class FailureMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public FailureMSCException(String message) {
		super(message);
	}
}
