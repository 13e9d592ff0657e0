/*
 * Checked exception with a message and an integer result, which stays 0 unless the two-argument
 * constructor sets it.
 */
package com.qualelia.android;

public class SecureMediaException extends Exception {

		public static final long serialVersionUID = 1638;
		public int result = 0;

		SecureMediaException() {
			super();
		}

		SecureMediaException( String msg ) {
			super( msg );
		}
		SecureMediaException( String msg, int r ) {
			super( msg );
			result = r;
		}
}
