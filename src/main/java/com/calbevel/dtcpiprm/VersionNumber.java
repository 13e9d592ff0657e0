package com.calbevel.dtcpiprm;

import com.calbevel.utils.Logging;

public class VersionNumber {

    private static final String TAG = "VersionNumber";

    public static final String VERSION = "5.4.1.35";

    /**
     * Called first by every agent constructor, so the log shows which wrapper version loaded the
     * native libraries.
     */
    public static void logVersion() {
        Logging.i(TAG, "DTCP/IPRM Java wrapper version " + VERSION);
    }
}
