/*
 * Checked exception with a single message constructor; it adds no fields to Exception.
 */
package com.qualelia.client.exceptions;

public class InsufficientPlaybackRightsMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public InsufficientPlaybackRightsMSCException(String message) {
		super(message);
	}
}
