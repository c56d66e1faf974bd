/*
 * Plain data only. priv_rc is created eagerly, but its tv_info and stb_info start null, so check
 * them before reading d_id or fk.
 */
package com.ixnezo.wukit.clibinterface;

/**
 * The EH plug's extras: humidity and its TV and set-top-box remotes.
 */
public class ClibEhAirplugInfo {
    /** Key ids of a TV remote; the screens index by ordinal, so the order is fixed. */
    public static enum TV_KEY_ID {
        MUTE, TV_AV, ONOFF, NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9,
        VOL_DOWN, VOL_UP, CH_DOWN, CH_UP, MENU, SLEEP, SWAP, STANDARD, LEFT, RIGHT, UP, DOWN, FINISH
    }
    /** Key ids of a set-top-box remote, in the order the screens index them. */
    public static enum STB_KEY_ID {
        /**
         * The same key has different ordinals here and in TV_KEY_ID: ONOFF is 1 here but 2 there,
         * and VOL_UP is 13 here but 14 there.
         */
        MUTE, ONOFF, NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9,
        VOL_DOWN, VOL_UP, CH_DOWN, CH_UP, MENU, HOME, EXIT, RETURN, LEFT, RIGHT, UP, DOWN, OK
    }
    public static class RcInfo {
        public short d_id;
        /** key ids paired from the cloud; null while unmatched */
        public short[] fk;
    }
    public static class PrivRc {
        public RcInfo tv_info;
        public RcInfo stb_info;
    }
    public int temp_humidity;
    public PrivRc priv_rc = new PrivRc();
}
