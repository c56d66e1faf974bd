/*
 * Plain progress record; ClibRcPairStat extends it with the next key to press.
 */
package com.ixnezo.wukit.clibinterface;

/**
 * Progress of an IR code match: step cur_step of max_step; error is the device's failure reason.
 */
public class ClibAirplugMatchState {
    public int cur_step;
    public int max_step;
    public int error;
}
