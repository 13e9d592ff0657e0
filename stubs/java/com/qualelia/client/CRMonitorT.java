/*
 * Stand-in for the secure-media SDK's content-rights monitor thread (not served by any registry).
 * Once a minute it refreshes the IPRM agent's secure time, which the agent's rights expiry and
 * clock-rollback checks go by; a failure is logged and the monitor carries on.
 */
package com.qualelia.client;

import com.calbevel.iprm.IPRMException;
import com.calbevel.iprm.jAgentHN;
import com.qualelia.android.Client;

public class CRMonitorT extends Thread {
    private static final String TAG = "CRMonitorT";
    private static final long PERIOD_MS = 60 * 1000;

    private static CRMonitorT sInstance;

    private final jAgentHN iprmHandle;

    /** One monitor per process; later calls get the first one, whatever handles they pass. */
    public static synchronized CRMonitorT getInstance(Client smHandle, jAgentHN iprmHandle) {
        if (sInstance == null) {
            sInstance = new CRMonitorT(iprmHandle);
        }
        return sInstance;
    }

    private CRMonitorT(jAgentHN iprmHandle) {
        super(TAG);
        this.iprmHandle = iprmHandle;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                iprmHandle.updateSecureTime(null, 0, System.currentTimeMillis() / 1000);
            } catch (IPRMException e) {
                SMLog.w(TAG, "secure time not updated: " + e.getMessage());
            }
            try {
                sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
