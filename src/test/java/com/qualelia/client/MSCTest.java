/*
 * Runs MSC against the test server's licence endpoints. The first test expects a refused
 * registration to throw FailureMSCException and leave no registration. It then expects preparePlay
 * to throw InvalidRegistrationMSCException before any rights request reaches the server. The
 * second test blocks the secure-media store's folder and expects later calls to be refused as
 * uninitialised.
 */
package com.qualelia.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.qualelia.client.exceptions.FailureMSCException;
import com.qualelia.client.exceptions.InvalidRegistrationMSCException;
import com.qualelia.client.exceptions.NotInitializedMSCException;

import org.junit.Test;

import java.io.File;

/**
 * MSC with its rights manager: the licence server refuses the device, and the rights request that
 * needs the device's registration surfaces as MSC's exception without being sent.
 */
public class MSCTest extends AppTestBase {

    @Test
    public void refusedRegistrationStopsTheRightsRequestWithItsMSCException() throws Exception {
        MSC msc = new MSC();
        msc.init(app, true);
        try {
            msc.OTT_register("https://localhost/drm/register", "device-1", "device-1");
            fail("the licence server registered the device");
        } catch (FailureMSCException e) {
            // Client.get words a 401 or 403 as "ESAM Server has denied the request", so "denied"
            // tells a refusal apart from a 404 or another error status.
            assertTrue(e.getMessage(), e.getMessage().contains("denied"));
        }
        assertFalse(msc.OTT_checkRegistration());
        try {
            msc.preparePlay("https://localhost/hls/live/1/index.m3u8", true, "kid-1", "app-data");
            fail("rights were requested without a registration");
        } catch (InvalidRegistrationMSCException e) {
            // Client.RegisterWithParams appends "/register" to the ESAM URL it is given, so the
            // refused registration shows up as this path.
            assertTrue(server.requests().contains("/drm/register/register"));
            // Client.RequestService throws "Invalid registration" before building its "/service"
            // URL, so no service request was sent.
            assertFalse(server.requests().contains("/drm/register/service"));
        }
        msc.close();
    }

    @Test
    public void aFailedSecureMediaStartLeavesMSCUninitialized() throws Exception {
        // A file where the secure-media store's folder belongs makes SmInit fail.
        assertTrue(new File(app.getDir("msc_home", 0), "sm_home").createNewFile());
        MSC msc = new MSC();
        msc.init(app);
        try {
            msc.setHttpParam("appdata", "app-data");
            fail("MSC took a call without a secure-media client");
        } catch (NotInitializedMSCException e) {
            assertTrue(e.getMessage().contains("not been init"));
        }
    }
}
