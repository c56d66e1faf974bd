/*
 * Inherits cur_step, max_step and error, so pairing progress reads the same way as a code match.
 */
package com.ixnezo.wukit.clibinterface;

/**
 * Progress of a TV/STB cloud pairing; recommon_key_id is the TV_KEY_ID or STB_KEY_ID ordinal to
 * press next.
 */
public class ClibRcPairStat extends ClibAirplugMatchState {
    public int recommon_key_id;
}
