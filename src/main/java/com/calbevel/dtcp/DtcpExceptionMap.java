package com.calbevel.dtcp;

import com.calbevel.dtcp.DtcpException.DtcpBaseException;
import com.calbevel.utils.Logging;

public class DtcpExceptionMap {
    private static final String TAG = DtcpExceptionMap.class.getSimpleName();

    /**
     * Turns an exception from a native DTCP call, or from the wrapper around it, into the
     * DtcpBaseException the wrappers declare. It always throws.
     */
    public static void mapToDTCPException(Exception e) throws DtcpBaseException {
        Logging.e(TAG, "DTCP call failed: " + e);
        throw new DtcpBaseException(e.getMessage(), e);
    }
}
