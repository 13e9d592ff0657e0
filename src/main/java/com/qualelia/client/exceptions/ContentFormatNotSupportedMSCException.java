/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package com.qualelia.client.exceptions;

public class ContentFormatNotSupportedMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentFormatNotSupportedMSCException(String message) {
		super(message);
	}
}
