/*
 * Error codes from 600 upward, beyond HTTP status codes; RestClientBase sets 600 or 601 when a
 * request throws.
 */
package com.evvitix.ixonosottlibrary;

/**
 * Error status codes.
 */
public class StatusCodes {

    public static final int UNEXPECTED_ERROR = 600;
    public static final int CONNECTIVITY_ERROR = 601;
    public static final int TOKEN_EXPIRED_ERROR = 602;
    public static final int PARAMS_MISSING_ERROR = 603;
}
