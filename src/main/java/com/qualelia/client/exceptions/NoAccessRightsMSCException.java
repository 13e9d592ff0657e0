package com.qualelia.client.exceptions;

public class NoAccessRightsMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The application response that came with the refusal, or null.
	 */
	private final String appRes;

	public NoAccessRightsMSCException(String message) {
		this(message, null);
	}

	public NoAccessRightsMSCException(String message, String appRes) {
		super(message);
		this.appRes = appRes;
	}

	public String getAppRes() {
		return appRes;
	}
}
