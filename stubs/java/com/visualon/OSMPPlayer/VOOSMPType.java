/*
 * Stand-in for the VisualOn OSMP player SDK's type definitions (not served by any registry).
 * Only the constants this project names exist; the numbers are the stand-in's own.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        /** the call is not valid in the player's current state */
        VO_OSMP_ERR_STATUS(1),
        /** an argument is out of range */
        VO_OSMP_ERR_ARGUMENT(2),
        /** the player licence was refused */
        VO_OSMP_ERR_LICENSE_FAIL(3);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_AUTO
    }

    /** Bit flags, OR-ed into VOOSMPOpenParam.setDecoderType. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x01),
        VO_OSMP_DEC_AUDIO_SW(0x02);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
