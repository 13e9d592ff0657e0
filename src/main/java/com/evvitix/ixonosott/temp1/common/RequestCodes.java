/*
 * Defines distinct integer request codes, one through nine, that callers can pass when starting a
 * request and match when a result comes back, so one result can be told apart from another.
 */
package com.evvitix.ixonosott.temp1.common;

public class RequestCodes {

	public static final int REQUEST_PIN_QUERY = 1;
	public static final int REQUEST_PLAY_POSITION = 2;
	public static final int REQUEST_AUTH_CODE_QUERY = 3;
	public static final int REQUEST_VOD_DATA_UPDATE = 4;
	public static final int REQUEST_VOD_POSITION = 5;
	public static final int REQUEST_DEVICE_SWAP = 6;
	public static final int REQUEST_PICK_CREDENTIALS = 7;
	public static final int REQUEST_SAVE_CREDENTIALS = 8;
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 9;
}
