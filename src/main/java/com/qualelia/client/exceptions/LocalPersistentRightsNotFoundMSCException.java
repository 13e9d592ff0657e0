/*
 * Checked exception with one message constructor; being checked, every throwing method must
 * declare it.
 */
package com.qualelia.client.exceptions;

public class LocalPersistentRightsNotFoundMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalPersistentRightsNotFoundMSCException(String message) {
		super(message);
	}
}
