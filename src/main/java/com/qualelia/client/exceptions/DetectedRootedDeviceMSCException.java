/*
 * Thrown by MyUtils.CheckRooted, with the directory where an su binary was found.
 */
package com.qualelia.client.exceptions;

public class DetectedRootedDeviceMSCException extends Exception {

	private static final long serialVersionUID = 1L;

	public DetectedRootedDeviceMSCException(String message) {
		super(message);
	}
}
