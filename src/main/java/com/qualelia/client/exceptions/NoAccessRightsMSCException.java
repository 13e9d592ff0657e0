package com.qualelia.client.exceptions;

public class NoAccessRightsMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoAccessRightsMSCException(String message) {
		super(message);
	}

	/**
	 * The application response that comes with the refusal (appRes) is not kept.
	 */
	public NoAccessRightsMSCException(String message, String appRes) {
		super(message);
	}
}
