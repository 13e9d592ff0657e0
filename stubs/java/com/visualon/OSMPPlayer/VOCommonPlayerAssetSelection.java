/*
 * Stand-in for the VisualOn OSMP player SDK's track (asset) selection API (not served by any
 * registry).
 */
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerAssetSelection {

    /** Key/value description of one track, e.g. key "language". */
    interface VOOSMPAssetProperty {
        int getPropertyCount();

        String getKey(int index);

        Object getValue(int index);
    }

    /** The tracks being played; -1 where there is none. */
    interface VOOSMPAssetIndex {
        int getAudioIndex();

        int getSubtitleIndex();
    }

    int getAudioCount();

    VOOSMPAssetProperty getAudioProperty(int index);

    VO_OSMP_RETURN_CODE selectAudio(int index);

    int getSubtitleCount();

    VOOSMPAssetProperty getSubtitleProperty(int index);

    VO_OSMP_RETURN_CODE selectSubtitle(int index);

    /** Applies the selections made since the last commit. */
    VO_OSMP_RETURN_CODE commitSelection();

    VOOSMPAssetIndex getPlayingAsset();
}
