/*
 * Stand-in for the VisualOn OSMP player SDK's open parameters (not served by any registry).
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {

    private int decoderType;

    /** VO_OSMP_DECODER_TYPE values OR-ed together. */
    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }
}
