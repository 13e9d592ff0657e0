/*
 * Checked exception taking a message; it declares no other state or behaviour.
 */
package com.qualelia.client.exceptions;

public class SecurityThreatMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityThreatMSCException(String message) {
		super(message);
	}
}
