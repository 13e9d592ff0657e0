/*
 * Stand-in for the VisualOn OSMP player SDK's event listener and event ids (not served by any
 * registry). Only the ids this project names exist; the numbers are the stand-in's own.
 */
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Events reach onVOEvent with two ints and an object whose meaning depends on the id. The stub
 * player fills them like this: DOWNLOAD_FAIL has the HTTP status in nParam1 and the url in pValue,
 * CONNECTION_FAIL has the exception text, PLAYLIST_PARSE_ERR the url, LICENSE_FAIL the refusal
 * reason, and OPEN_FINISHED carries VO_OSMP_ERR_NONE's value in nParam1. onVOSyncEvent is never
 * called by the stub.
 */
public interface VOCommonPlayerListener {

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pValue);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pValue);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_ERROR(0x0001),
        VO_OSMP_CB_PLAY_COMPLETE(0x0002),
        VO_OSMP_CB_SEEK_COMPLETE(0x0003),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(0x0004),
        VO_OSMP_CB_VIDEO_ASPECT_RATIO(0x0005),
        VO_OSMP_CB_VIDEO_RENDER_START(0x0006),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x0007),
        VO_OSMP_CB_VIDEO_START_BUFFER(0x0008),
        VO_OSMP_CB_LICENSE_FAIL(0x0009),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(0x0101),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(0x0102),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(0x0103),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(0x0104),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(0x0105),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(0x0106),
        VO_OSMP_SRC_CB_DRM_FAIL(0x0107),
        VO_OSMP_SRC_CB_BA_HAPPENED(0x0108),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER(0x0109),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS(0x010A),
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x010B),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO(0x010C),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR(0x010D),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING(0x010E),
        VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD(0x010F),
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL(0x0110);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The stand-in raises no synchronous events. */
    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE(3);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED(3),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL(4),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR(5);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DRMERROR(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_FILEFORMATUNSUPPORTED(3),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR(4),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_MAX(5);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_AVAILABLE_TRACK_TYPE {
        VO_OSMP_AVAILABLE_PUREAUDIO(1),
        VO_OSMP_AVAILABLE_PUREVIDEO(2),
        VO_OSMP_AVAILABLE_AUDIOVIDEO(3);

        private final int value;

        VO_OSMP_AVAILABLE_TRACK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
