/*
 * Checked exception created only with a message, passed to Exception's constructor.
 */
package com.qualelia.client.exceptions;

public class NotInitializedMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotInitializedMSCException(String message) {
		super(message);
	}
}
