package com.calbevel.iprm;

/**
 * Failure of an IPRM agent call. The message is the agent's error code, optionally followed by
 * ':' and the application response (see MyUtils.splitError).
 */
public class IPRMException extends Exception {

	private static final long serialVersionUID = 1L;

	public IPRMException(String message) {
		super(message);
	}
}
