package com.calbevel.dtcp;

/**
 * Exceptions of the DTCP agent. DtcpAgent's wrappers receive them from DtcpExceptionMap.
 */
public class DtcpException {

    /**
     * A failed dtcpipAgent call. The message is the native error text; the native exception is
     * kept as the cause.
     */
    public static class DtcpBaseException extends Exception {

        private static final long serialVersionUID = 1L;

        public DtcpBaseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
