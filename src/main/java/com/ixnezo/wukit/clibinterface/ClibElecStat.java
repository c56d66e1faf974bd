/*
 * Each monthly array has twelve slots, and every field starts at zero. Both windows are created
 * eagerly, so a fresh instance never holds nulls.
 */
package com.ixnezo.wukit.clibinterface;

/**
 * Peak/valley prices and time windows, and per-month usage.
 */
public class ClibElecStat {
    public static class TimeWindow {
        public int begin_minute;
        public int last_minute;
    }
    public int[] month_peak = new int[12];
    public int[] month_valley = new int[12];
    public int[] month_normal = new int[12];
    public int peak_price;
    public int valley_price;
    public int normal_price;
    public TimeWindow peak_time = new TimeWindow();
    public TimeWindow valley_time = new TimeWindow();
}
