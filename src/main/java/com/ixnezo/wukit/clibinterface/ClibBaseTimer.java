/*
 * One timer entry; ClibPeriodTimer extends it and ClibTimerInfo lists such entries.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibBaseTimer {
    public byte id;
    public byte hour;
    public byte minute;
    /** bit 0..6: the days the timer repeats on */
    public byte week;
    public boolean onoff;
    public boolean enable;
}
