/*
 * Despite its name, this class extends no Throwable, so it cannot be thrown; building one only
 * writes a verbose log line with the optional text.
 */
package com.calbevel.dtcp;

import com.calbevel.utils.Logging;

public class DeviceIntegrityException {
    private final String TAG = DeviceIntegrityException.class.getSimpleName();

    public DeviceIntegrityException() {
        Logging.v(TAG, " ERROR " + TAG + "() ");
    }

    public DeviceIntegrityException(String error) {
        Logging.v(TAG, " ERROR " + TAG + "() " + error);
    }
}
