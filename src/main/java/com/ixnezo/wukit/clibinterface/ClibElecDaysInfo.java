/*
 * Per-day usage series that ClibElecInfo creates eagerly in elec_days_info.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibElecDaysInfo {
    public short days_count;
    public int nearest_data_time;
    /** index 0 is the newest day */
    public short[] elec_data;
}
