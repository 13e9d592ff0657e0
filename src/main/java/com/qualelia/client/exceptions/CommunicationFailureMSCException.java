/*
 * Checked exception carrying an optional message; the no-argument constructor leaves getMessage()
 * null, as Exception does.
 */
package com.qualelia.client.exceptions;

public class CommunicationFailureMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommunicationFailureMSCException() {
		super();
	}

	public CommunicationFailureMSCException(String message) {
		super(message);
	}
}
