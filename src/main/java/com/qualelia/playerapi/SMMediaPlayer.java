package com.qualelia.playerapi;

import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;

/**
 * Listener types of the secure-media player. A BasePlayer delivers its own events to
 * onPlayerEventListener and forwards the raw engine events to the two VO listeners.
 */
public class SMMediaPlayer {

    public interface onPlayerEventListener {
        void onPlayerEvent(int what, int arg1, int arg2, Object obj);
    }

    public interface onVOEventListener {
        void onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pValue);
    }

    public interface onVOSyncEventListener {
        void onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pValue);
    }
}
