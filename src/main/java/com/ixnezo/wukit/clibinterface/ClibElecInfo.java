/*
 * Electricity data for one plug. All nested records are created eagerly, so a fresh instance reads
 * zeros rather than nulls.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibElecInfo {
    public int cur_power;
    public int cur_milli_power;
    public ClibElecItem total_elec = new ClibElecItem();
    public ClibElecItem period_elec = new ClibElecItem();
    public ClibElecItem last_on_elec = new ClibElecItem();
    public ClibElecStat elec_stat_info = new ClibElecStat();
    public ClibElecDaysInfo elec_days_info = new ClibElecDaysInfo();
    public boolean is_support_elec_ajust;
}
