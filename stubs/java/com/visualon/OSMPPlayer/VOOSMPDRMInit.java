/*
 * Stand-in for the VisualOn OSMP player SDK's DRM init data (not served by any registry): the
 * native function set of a third-party DRM plug-in, handed to the player with setDRMInitData.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPDRMInit {

    private final int type;
    private final Object data;
    private long thirdPartyFunctionSet;

    public VOOSMPDRMInit(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public VOOSMPDRMInit setThirdPartyFunctionSet(long functionSet) {
        thirdPartyFunctionSet = functionSet;
        return this;
    }
}
