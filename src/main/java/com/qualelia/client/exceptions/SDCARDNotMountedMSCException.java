/*
 * Checked exception with only the implicit no-argument constructor, so getMessage() returns null.
 */
package com.qualelia.client.exceptions;

public class SDCARDNotMountedMSCException extends Exception {

	private static final long serialVersionUID = 1L;
}
