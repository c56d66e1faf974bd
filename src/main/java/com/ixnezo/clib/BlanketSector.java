/*
 * Holds one zone's state. isNoSchedual is true only when there is no off timer and no curve,
 * whatever work_stat says.
 */
package com.ixnezo.clib;

/**
 * One zone of the heating blanket.
 */
public class BlanketSector {
    public boolean work_stat;
    /** minutes until the zone powers off; 0 when no timer is set */
    public byte off_time;
    public boolean curve_enable;

    public boolean isNoSchedual() {
        return off_time == 0 && !curve_enable;
    }
}
