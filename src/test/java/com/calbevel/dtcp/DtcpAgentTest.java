/*
 * Builds a DtcpAgent directly and expects init to fail for a home path that nothing in the test
 * creates.
 */
package com.calbevel.dtcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calbevel.dtcp.DtcpException.DtcpBaseException;
import com.evvitix.ixonosott.temp1.AppTestBase;

import org.junit.Test;

/** The DTCP agent hands a failing native call on as the mapped DtcpBaseException. */
public class DtcpAgentTest extends AppTestBase {

    @Test
    public void aFailingNativeCallBecomesADtcpBaseException() throws Exception {
        DtcpAgent agent = new DtcpAgent();
        try {
            agent.init(app.getFilesDir() + "/no-dtcp-home", "key.bin", "cert.bin", null);
            fail("init without a DTCP home succeeded");
        } catch (DtcpBaseException e) {
            assertEquals("DTCP_HOME_NOT_FOUND", e.getMessage());
            // The cause's class must be exactly Exception, not a subclass, so the underlying
            // failure arrives wrapped as a plain Exception.
            assertEquals(Exception.class, e.getCause().getClass());
        }
    }
}
