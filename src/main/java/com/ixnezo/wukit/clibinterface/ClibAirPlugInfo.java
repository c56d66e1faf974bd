/*
 * Plain data for an air plug as the library reports it: the AC's work state, room temperature,
 * code-match result, temperature curve and child lock, plus the is_support_* capability flags.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibAirPlugInfo {
    public static class WorkStat {
        public boolean onoff;
        public byte mode;
        public byte temp;
        public byte wind;
        public byte wind_direct;
    }
    public static class MatchInfo {
        public int code_num;
    }
    public static class AjustInfo {
        public boolean is_same_onoff_code;
        public boolean is_same_fan;
    }
    /**
     * Created eagerly, unlike last_match_info and tempCurve, which start null.
     */
    public WorkStat air_work_stat = new WorkStat();
    public int room_temp;
    public boolean is_match_code;
    public MatchInfo last_match_info;
    public ClibAirplugCurveCtrl tempCurve;
    public byte child_lock_value;
    public boolean is_support_temp_ac_ctrl;
    public boolean is_support_temp_curve;
    public boolean is_support_child_lock;
    public boolean is_support_param_ajust;
    public boolean is_support_room_temp_ajust;
    public AjustInfo ajust_info = new AjustInfo();
    /** 0 is the cloud panel. */
    public int current_pan_type;
}
