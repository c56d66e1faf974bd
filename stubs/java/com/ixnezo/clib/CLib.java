/*
 * Stand-in for the vendor's native device library (com.ixnezo.clib.CLib, a JNI facade over libclib;
 * not served). It keeps the IR air plugs on the LAN and the users logged in to them in memory, answers
 * the kit's calls from that state and posts each event to the handler given by setHander (what 5588, a
 * Bundle of "event", "obj_handle", "err_no"), followed by a modify event (4) after each change of a
 * plug. Code match, TV/STB pairing and key learning advance one step a second on that handler.
 * Plugs appear on the LAN through addLanPlug, which runs and tests call, or join it through a smart
 * config (addSetupPlug). Handles are positive.
 */
package com.ixnezo.clib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibAirplugMatchState;
import com.ixnezo.wukit.clibinterface.ClibAirplugTempCtrl;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibCommonDevInfo;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;
import com.ixnezo.wukit.clibinterface.ClibLedInfo;
import com.ixnezo.wukit.clibinterface.ClibLimit;
import com.ixnezo.wukit.clibinterface.ClibModuleVersion;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.clibinterface.ClibRcKeyLearningStat;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugInfo;
import com.ixnezo.wukit.support_devs.wukong.AirplugInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CLib {
    private static final int OK = 0, FAIL = -1, NOT_SUPPORT = -3, NOT_FOUND = 2, OFFLINE = 4, PARAM = -5;
    private static final int MODIFY = 4;
    /** how often a plug that is on reports its state */
    private static final long REPORT_MS = 60000;
    /** what the plug's own sensor reads, before the user's adjustment */
    private static final int SENSOR_TEMP = 28;

    /** A plug on the LAN and what the library keeps of it. */
    private static class Plug {
        ClibLanDevInfo lan = new ClibLanDevInfo();
        /** the password the app gives each plug it sets up; one fresh from setup has the factory 123456 */
        String passwd = "<DEVICE_PASSWORD>";
        String nickname;
        ClibModuleVersion version = new ClibModuleVersion();
        ClibAirPlugInfo air = new ClibAirPlugInfo();
        ClibElecInfo elec = new ClibElecInfo();
        ClibLedInfo led = new ClibLedInfo();
        ClibSmartInfo smart = new ClibSmartInfo();
        ClibTimerInfo timer = new ClibTimerInfo();
        ClibEhAirplugInfo eh;
        /** the last code match or pairing; matching while it runs */
        ClibRcPairStat match;
        boolean matching;
        short matchRc;
        int run;
        long metered = SystemClock.elapsedRealtime();
        /** how often it was switched on: a report runs for the latest time only */
        int switchOnCount;
        /** learnt keys by rc << 16 | key (rc 0 is the aircon panel), with their names */
        Map<Integer, String> learnt = new HashMap<Integer, String>();
        int learning = -1;
    }

    /** A plug waiting to be set up, with the home network's name and password it joins with. */
    private static class SetupPlug {
        long sn;
        int extType;
        String ssid, passwd;
    }

    private interface Change {
        boolean apply(Plug p);
    }

    private static Handler handler;
    private static int lastHandle;
    private static boolean probing;
    private static long configStart;
    private static boolean apConfig;
    private static long configSn;
    private static String configSsid, configPasswd;
    private static final List<SetupPlug> waiting = new ArrayList<SetupPlug>();
    private static final List<Plug> lan = new ArrayList<Plug>();
    private static final Map<Integer, ClibUser> users = new HashMap<Integer, ClibUser>();

    /**
     * Puts a plug on the LAN as the probe finds it: subtype 16, extType 1 (air plug) or 7 (EH air
     * plug with a TV and a set-top-box remote), set up by the app before: it has the app's password.
     */
    public static synchronized ClibLanDevInfo addLanPlug(long sn, int extType) {
        Plug p = new Plug();
        p.lan.dev_sn = sn;
        p.lan.dev_type = 16;
        p.lan.ext_type = extType;
        p.lan.handle = ++lastHandle;
        ClibAirPlugInfo a = p.air;
        a.air_work_stat.temp = 26;
        a.room_temp = SENSOR_TEMP;
        a.is_support_temp_ac_ctrl = a.is_support_temp_curve = a.is_support_child_lock = true;
        a.is_support_param_ajust = a.is_support_room_temp_ajust = true;
        a.ajust_info.is_same_onoff_code = a.ajust_info.is_same_fan = true;
        p.elec.is_support_elec_ajust = p.led.is_support_led_color = p.timer.is_support_period_timer = true;
        int now = (int) (System.currentTimeMillis() / 1000);
        p.elec.total_elec.begin_time = p.elec.period_elec.begin_time = p.elec.last_on_elec.begin_time = now;
        p.elec.elec_days_info.days_count = 1;
        p.elec.elec_days_info.elec_data = new short[1];
        p.elec.elec_days_info.nearest_data_time = now;
        if (extType == 7) {
            p.eh = new ClibEhAirplugInfo();
            p.eh.temp_humidity = 50;
            p.eh.priv_rc.tv_info = new ClibEhAirplugInfo.RcInfo();
            p.eh.priv_rc.tv_info.d_id = 1;
            p.eh.priv_rc.stb_info = new ClibEhAirplugInfo.RcInfo();
            p.eh.priv_rc.stb_info.d_id = 2;
        }
        lan.add(p);
        if (probing) {
            post(901, 0, 0);
        }
        return p.lan;
    }

    private static void post(int event, int h, int err) {
        Handler hd = handler;
        if (hd != null) {
            Message m = hd.obtainMessage(5588);
            Bundle b = new Bundle();
            b.putInt("event", event);
            b.putInt("obj_handle", h);
            b.putInt("err_no", err);
            m.setData(b);
            hd.sendMessage(m);
        }
    }

    /** Runs r a second later, as the plug takes its time. */
    private static void later(final Runnable r) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (CLib.class) {
                        r.run();
                    }
                }
            }, 1000);
        }
    }

    private static Plug findSn(String username) {
        for (Plug p : lan) {
            if (String.valueOf(p.lan.dev_sn).equals(username)) {
                return p;
            }
        }
        return null;
    }

    /** The plug user h is logged in to, or null when h is unknown, its plug is gone or the password is wrong. */
    private static Plug plug(int h) {
        ClibUser u = users.get(h);
        Plug p = u == null ? null : findSn(u.username);
        return p != null && p.passwd.equals(u.passwd) ? p : null;
    }

    private static int gone(int h) {
        return users.containsKey(h) ? OFFLINE : NOT_FOUND;
    }

    /** Applies a change to the plug of h: event ok and a modify event, or event failed when the plug refuses. */
    private static synchronized int ctrl(int h, int ok, int failed, Change c) {
        Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        if (c.apply(p)) {
            post(ok, h, 0);
            post(MODIFY, h, 0);
        } else {
            post(failed, h, FAIL);
        }
        return OK;
    }

    // lifecycle

    public static void setHander(Handler h) {
        handler = h;
    }

    /**
     * While the plug stays on, it reports its state to its users once a minute from its switching on,
     * as a device does: the kit then reads its info and meter.
     */
    private static void reportWhileOn(final Plug p) {
        final int thisSwitchOn = ++p.switchOnCount;
        final Handler hd = handler;
        if (hd == null) {
            return;
        }
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CLib.class) {
                    if (p.switchOnCount != thisSwitchOn || !p.air.air_work_stat.onoff) {
                        return;
                    }
                    for (int h : users.keySet()) {
                        if (plug(h) == p) {
                            post(MODIFY, h, 0);
                        }
                    }
                }
                hd.postDelayed(this, REPORT_MS);
            }
        }, REPORT_MS);
    }

    public static int ClInit(int zone, short flag, byte[] uuid, String serverIp, String dir, int appType) {
        return OK;
    }

    public static ClibLimit ClGetClibLimit() {
        return new ClibLimit();
    }

    // probe and smart config

    public static synchronized void ClStartProbeDevices() {
        probing = true;
        if (!lan.isEmpty()) {
            post(901, 0, 0);
        }
    }

    public static void ClStopProbeDevices() {
        probing = false;
    }

    public static synchronized ClibLanDevInfo[] ClGetProbeListV2() {
        ClibLanDevInfo[] list = new ClibLanDevInfo[lan.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = lan.get(i).lan;
        }
        return list;
    }

    public static LanDevInfo[] ClGetProbeList() {
        return ClGetProbeListV2();
    }

    /**
     * Puts a plug waiting to be set up near the phone: it joins the LAN (as addLanPlug, with the factory
     * password 123456) in a smart config that sends its home network's name and password, a second or
     * more into the config.
     */
    public static synchronized void addSetupPlug(long sn, int extType, String ssid, String passwd) {
        SetupPlug w = new SetupPlug();
        w.sn = sn;
        w.extType = extType;
        w.ssid = ssid;
        w.passwd = passwd;
        waiting.add(w);
    }

    private static synchronized int startConfig(Object ssid, String passwd, boolean ap) {
        if (ssid == null) {
            return PARAM;
        }
        final long start = configStart = System.currentTimeMillis();
        apConfig = ap;
        configSn = 0;
        configSsid = ssid instanceof byte[] ? new String((byte[]) ssid, StandardCharsets.UTF_8) : (String) ssid;
        configPasswd = passwd;
        for (Plug p : lan) {
            p.lan.sm_success_time = 0; // only a plug that joins in this config carries its success
        }
        // each second of the config the plugs that hear their network join and the probe reports the LAN
        Thread air = new Thread() {
            @Override
            public void run() {
                for (int s = 1; ; s++) {
                    try {
                        Thread.sleep(Math.max(0, start + s * 1000 + 500 - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (CLib.class) {
                        if (configStart != start) {
                            return;
                        }
                        joinPlugs();
                    }
                }
            }
        };
        air.setDaemon(true);
        air.start();
        return OK;
    }

    /** The waiting plugs given their home network's right name and password join it in this config. */
    private static void joinPlugs() {
        for (Iterator<SetupPlug> i = waiting.iterator(); i.hasNext(); ) {
            SetupPlug w = i.next();
            if (w.ssid.equals(configSsid) && w.passwd.equals(configPasswd)) {
                i.remove();
                addLanPlug(w.sn, w.extType).sm_success_time = (int) ((System.currentTimeMillis() - configStart) / 1000);
                lan.get(lan.size() - 1).passwd = "123456";
                configSn = w.sn;
                if (apConfig) {
                    post(907, 0, 0);
                }
            }
        }
        if (probing) {
            post(901, 0, 0);
        }
    }

    public static int ClStartSmartMboardcastConfig(String ssid, String passwd) {
        return startConfig(ssid, passwd, false);
    }

    public static int ClStartSmartMboardcastConfigRaw(byte[] ssid, String passwd) {
        return startConfig(ssid, passwd, false);
    }

    public static int ClStartSmartConfig(String ssid, String passwd) {
        return startConfig(ssid, passwd, false);
    }

    public static int ClStartSmartSocketConfig(String ssid, String passwd) {
        return startConfig(ssid, passwd, false);
    }

    public static int ClStartSmartPhoneWlanConfig(String ssid, String passwd, int auth) {
        return startConfig(ssid, passwd, true);
    }

    public static synchronized void ClStopSmartConfig() {
        configStart = 0;
    }

    public static synchronized long ClGetApSmartConfigDestSn() {
        return configSn;
    }

    // users

    public static synchronized int ClUserLoginV2(ClibUser u) {
        if (u == null || u.username == null) {
            return PARAM;
        }
        ClibUser mine = new ClibUser();
        mine.username = u.username;
        mine.passwd = u.passwd;
        int h = u.user_handle = mine.user_handle = ++lastHandle;
        users.put(h, mine);
        Plug p = findSn(u.username);
        if (p == null) {
            post(2, h, 0);
        } else if (!p.passwd.equals(u.passwd)) {
            u.last_err = mine.last_err = 3;
            post(11, h, 3);
        } else {
            post(MODIFY, h, 0);
            post(3, h, 0);
        }
        return OK;
    }

    public static synchronized int ClUserLogout(int h) {
        return users.remove(h) == null ? NOT_FOUND : OK;
    }

    public static synchronized ClibUser ClSdkGetUserInfo(int h) {
        ClibUser u = users.get(h);
        if (u == null) {
            return null;
        }
        ClibUser r = new ClibUser();
        r.username = u.username;
        r.passwd = u.passwd;
        r.user_handle = h;
        r.last_err = u.last_err;
        Plug p = plug(h);
        r.sub_type = (byte) (p == null ? -1 : p.lan.dev_type);
        r.ext_type = (byte) (p == null ? -1 : p.lan.ext_type);
        return r;
    }

    private static AirplugInfo fill(AirplugInfo info, Plug p, int h, BitSet flags) {
        info.commonInfo = new ClibCommonDevInfo();
        info.commonInfo.handle = h;
        info.commonInfo.sn = p.lan.dev_sn;
        info.commonInfo.sub_type = (byte) p.lan.dev_type;
        info.commonInfo.ext_type = (byte) p.lan.ext_type;
        info.commonInfo.nickname = p.nickname;
        info.commonInfo.version = p.version;
        info.timer_info = flags.get(1) ? p.timer : null;
        info.elec_info = flags.get(2) ? meter(p) : null;
        info.led_info = flags.get(3) ? p.led : null;
        info.smart_info = flags.get(4) ? p.smart : null;
        info.airPlugInfo = flags.get(5) ? p.air : null;
        return info;
    }

    public static synchronized AirplugInfo ClSdkGetDevAirplug(int h, BitSet flags) {
        Plug p = plug(h);
        return p == null ? null : fill(new AirplugInfo(), p, h, flags);
    }

    public static synchronized EhAirplugInfo ClSdkGetDevEhAirplug(int h, BitSet flags) {
        Plug p = plug(h);
        if (p == null || p.eh == null) {
            return null;
        }
        EhAirplugInfo info = (EhAirplugInfo) fill(new EhAirplugInfo(), p, h, flags);
        info.ehanceInfo = flags.get(9) ? p.eh : null;
        return info;
    }

    public static int ClSetNickName(int h, String name) {
        return rename(h, name, 7, 8);
    }

    private static int rename(int h, final String name, int ok, int failed) {
        return ctrl(h, ok, failed, new Change() {
            public boolean apply(Plug p) {
                p.nickname = name;
                return name != null && !name.isEmpty();
            }
        });
    }

    public static int ClUserModifyPasswd(final int h, final String pwd) {
        return ctrl(h, 5, 6, new Change() {
            public boolean apply(Plug p) {
                if (pwd == null || pwd.isEmpty()) {
                    return false;
                }
                p.passwd = users.get(h).passwd = pwd;
                return true;
            }
        });
    }

    /** The plug goes offline and comes back. */
    public static synchronized int ClDevReboot(int h) {
        if (plug(h) == null) {
            return gone(h);
        }
        post(2, h, 0);
        post(3, h, 0);
        return OK;
    }

    /** The plugs run the newest firmware, so no upgrade is announced. */
    public static synchronized int ClDevVersionCheck(int h, int language) {
        return plug(h) == null ? gone(h) : OK;
    }

    public static synchronized int ClDevUpdate(int h, String imgPath) {
        if (plug(h) == null) {
            return gone(h);
        }
        if (imgPath == null || !new File(imgPath).isFile()) {
            return PARAM;
        }
        post(39, h, 0);
        return OK;
    }

    // aircon

    public static int ClSaAirCtrlPower(int h, final boolean on) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                meter(p);
                if (on && !p.air.air_work_stat.onoff) {
                    p.elec.last_on_elec.begin_time = (int) (System.currentTimeMillis() / 1000);
                    p.elec.last_on_elec.elec = 0;
                }
                p.air.air_work_stat.onoff = on;
                p.elec.cur_power = on ? 1000 : 0;
                p.elec.cur_milli_power = p.elec.cur_power * 1000;
                if (on) {
                    reportWhileOn(p);
                }
                return true;
            }
        });
    }

    public static int ClSaAirCtrlMode(int h, final byte mode) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.air_work_stat.mode = mode;
                return mode >= 0 && mode <= 4;
            }
        });
    }

    public static int ClSaAirCtrlTemp(int h, final byte temp) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                if (temp < 16 || temp > 30) {
                    return false;
                }
                p.air.air_work_stat.temp = temp;
                return true;
            }
        });
    }

    public static int ClSaAirCtrlWind(int h, final byte wind) {
        return ClSaSetFanStat(h, wind);
    }

    public static int ClSaAirCtrlWindDirect(int h, final byte direct) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.air_work_stat.wind_direct = direct;
                return direct >= 0 && direct <= 3;
            }
        });
    }

    public static int ClAcSetTempCtrlV2(int h, final ClibAirplugTempCtrl tempCtrl) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                return tempCtrl != null;
            }
        });
    }

    public static int ClAcSetTempCurve(int h, final ClibAirplugCurveCtrl curve) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.tempCurve = curve;
                return true;
            }
        });
    }

    public static int ClSaSetChildLockStat(int h, final byte lock) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.child_lock_value = lock;
                return true;
            }
        });
    }

    /** With one IR code for on and off, the user tells the plug which state the aircon is in. */
    public static int ClAcModifyMatchOnoffStatus(int h, final boolean on) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.air_work_stat.onoff = on;
                return true;
            }
        });
    }

    public static int ClSaSetFanStat(int h, final byte fan) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.air_work_stat.wind = fan;
                return fan >= 0 && fan <= 3;
            }
        });
    }

    public static int ClSaSetFanSpeedOpposite(int h, final boolean opposite) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                return true;
            }
        });
    }

    public static int ClCommUdpSetEnvTempAdjustValue(int h, final short adjust) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                p.air.room_temp = SENSOR_TEMP + adjust;
                return true;
            }
        });
    }

    public static int ClSaAirRestIrCodeId(int h, final int codeId) {
        return ctrl(h, 1202, 1251, new Change() {
            public boolean apply(Plug p) {
                if (codeId <= 0) {
                    return false;
                }
                matched(p, codeId);
                return true;
            }
        });
    }

    private static void matched(Plug p, int codeId) {
        p.air.is_match_code = true;
        p.air.last_match_info = new ClibAirPlugInfo.MatchInfo();
        p.air.last_match_info.code_num = codeId;
    }

    // code match (rc 0) and TV/STB pairing (rc = the remote's d_id)

    private static ClibEhAirplugInfo.RcInfo rcInfo(Plug p, short rc) {
        if (p.eh == null) {
            return null;
        }
        ClibEhAirplugInfo.RcInfo tv = p.eh.priv_rc.tv_info, stb = p.eh.priv_rc.stb_info;
        return tv.d_id == rc ? tv : stb.d_id == rc ? stb : null;
    }

    private static synchronized int startMatch(final int h, short rc, int timeout) {
        final Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        if (rc != 0 && rcInfo(p, rc) == null) {
            return PARAM;
        }
        p.match = new ClibRcPairStat();
        p.match.max_step = rc == 0 ? 3 : 2;
        p.matching = true;
        p.matchRc = rc;
        post(1209, h, 0);
        step(h, p, timeout);
        return OK;
    }

    /**
     * One step of the plug listening for a second: progress 1211. A code match goes on by itself;
     * a pairing asks for the next key (1272) and waits for ClEhacPairNext. The last step ends it (1213).
     */
    private static void step(final int h, final Plug p, final int timeout) {
        final int run = ++p.run;
        later(new Runnable() {
            public void run() {
                ClibRcPairStat st = p.match;
                if (run != p.run || !p.matching) {
                    return;
                }
                if (st.cur_step >= timeout) {
                    st.error = 1;
                    p.matching = false;
                    post(1259, h, 0);
                    return;
                }
                st.cur_step++;
                post(1211, h, 0);
                if (st.cur_step < st.max_step) {
                    if (p.matchRc == 0) {
                        step(h, p, timeout);
                    } else {
                        st.recommon_key_id = rcInfo(p, p.matchRc) == p.eh.priv_rc.tv_info
                                ? ClibEhAirplugInfo.TV_KEY_ID.ONOFF.ordinal() : ClibEhAirplugInfo.STB_KEY_ID.ONOFF.ordinal();
                        post(1272, h, 0);
                    }
                    return;
                }
                p.matching = false;
                if (p.matchRc == 0) {
                    matched(p, 1);
                } else {
                    rcInfo(p, p.matchRc).fk = new short[]{(short) st.recommon_key_id};
                }
                post(1213, h, 0);
                post(MODIFY, h, 0);
            }
        });
    }

    private static synchronized int stopMatch(int h) {
        Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        post(p.matching ? 1212 : 1258, h, 0);
        p.matching = false;
        return OK;
    }

    public static int ClStartCodeMatch(int h, boolean allMatch, int timeout) {
        return startMatch(h, (short) 0, timeout);
    }

    public static int ClStopCodeMatch(int h) {
        return stopMatch(h);
    }

    public static synchronized ClibAirplugMatchState ClGetCodeMatchStateV2(int h) {
        Plug p = plug(h);
        return p == null ? null : p.match;
    }

    public static int ClEhacStartPair(int h, short rc, int timeout) {
        return startMatch(h, rc, timeout);
    }

    public static int ClEhacStopPair(int h, short rc) {
        return stopMatch(h);
    }

    public static synchronized int ClEhacPairNext(int h, short rc, short keyId, int timeout) {
        Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        if (!p.matching || p.matchRc != rc) {
            return FAIL;
        }
        step(h, p, p.match.cur_step + timeout);
        return OK;
    }

    public static synchronized ClibRcPairStat ClEhacGetPairStat(int h) {
        Plug p = plug(h);
        return p == null ? null : p.match;
    }

    // keys: TV/STB remotes (rc = d_id) and the learnt aircon panel (rc 0)

    private static boolean canSend(Plug p, short rc, short key) {
        ClibEhAirplugInfo.RcInfo info = rc == 0 ? null : rcInfo(p, rc);
        return (info != null && info.fk != null) || p.learnt.containsKey(rc << 16 | key);
    }

    /** Sends IR keys: 1297 when the plug knows their codes, else 1298; nothing of the plug changes. */
    private static synchronized int send(int h, short rc1, short key1, short rc2, short key2) {
        Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        post(canSend(p, rc1, key1) && canSend(p, rc2, key2) ? 1297 : 1298, h, 0);
        return OK;
    }

    public static int ClEhacCtrlKey(int h, short rc, short key) {
        return send(h, rc, key, rc, key);
    }

    public static int ClEhacPowerBoth(int h, short tvRc, short stbRc) {
        return send(h, tvRc, (short) ClibEhAirplugInfo.TV_KEY_ID.ONOFF.ordinal(), stbRc,
                (short) ClibEhAirplugInfo.STB_KEY_ID.ONOFF.ordinal());
    }

    /** Learning: ready (1265), the plug receives the key (1266), learnt (1268) and a modify event. */
    public static synchronized int ClEhacStartKeyLearning(final int h, short rc, short key) {
        final Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        if (rc != 0 && rcInfo(p, rc) == null) {
            return PARAM;
        }
        final int k = p.learning = rc << 16 | key;
        post(1265, h, 0);
        later(new Runnable() {
            public void run() {
                if (p.learning == k) {
                    post(1266, h, 0);
                    later(new Runnable() {
                        public void run() {
                            if (p.learning == k) {
                                p.learning = -1;
                                p.learnt.put(k, "");
                                post(1268, h, 0);
                                post(MODIFY, h, 0);
                            }
                        }
                    });
                }
            }
        });
        return OK;
    }

    public static synchronized int ClEhacStopKeyLearning(int h, short rc, short key) {
        Plug p = plug(h);
        if (p == null) {
            return gone(h);
        }
        p.learning = -1;
        return OK;
    }

    public static int ClEhacDelKey(int h, final short rc, final short key) {
        return ctrl(h, 1297, 1298, new Change() {
            public boolean apply(Plug p) {
                return p.learnt.remove(rc << 16 | key) != null;
            }
        });
    }

    public static int ClEhacModKeyName(int h, final short rc, final short key, final String name) {
        return ctrl(h, 1297, 1298, new Change() {
            public boolean apply(Plug p) {
                return p.learnt.containsKey(rc << 16 | key) && p.learnt.put(rc << 16 | key, name) != null;
            }
        });
    }

    public static synchronized ClibRcKeyLearningStat ClEhacGetKeyLearnStat(int h) {
        return plug(h) == null ? null : new ClibRcKeyLearningStat();
    }

    public static int ClEhacChangeName(int h, String name) {
        return rename(h, name, 1214, 1260);
    }

    public static synchronized int ClEhacRefresh24HourData(int h, byte flag) {
        if (plug(h) == null) {
            return gone(h);
        }
        post(MODIFY, h, 0);
        return OK;
    }

    public static int ClAcSetPanelType(int h, final byte type) {
        return ctrl(h, 1297, 1298, new Change() {
            public boolean apply(Plug p) {
                p.air.current_pan_type = type;
                return true;
            }
        });
    }

    public static int ClAcRefreshKeyInfo(int h) {
        return ClEhacRefresh24HourData(h, (byte) 0);
    }

    public static int ClAcSetKeyInfo(int h, byte key, String name) {
        return ClEhacModKeyName(h, (short) 0, key, name);
    }

    public static int ClAcDeleteKey(int h, byte key) {
        return ClEhacDelKey(h, (short) 0, key);
    }

    public static int ClAcStartLearnKey(int h, byte key) {
        return ClEhacStartKeyLearning(h, (short) 0, key);
    }

    public static int ClAcStopLearnKey(int h, byte key) {
        return ClEhacStopKeyLearning(h, (short) 0, key);
    }

    public static int ClAcCtrKey(int h, byte key) {
        return send(h, (short) 0, key, (short) 0, key);
    }

    // electricity: the meter counts the aircon's power (1000 W while on) over the plug's elapsed time,
    // up to each read of the info

    private static ClibElecInfo meter(Plug p) {
        long now = SystemClock.elapsedRealtime();
        int wh = (int) (p.elec.cur_power * (now - p.metered) / 3600000L);
        if (wh > 0) {
            p.metered += wh * 3600000L / p.elec.cur_power;
            p.elec.total_elec.elec += wh;
            p.elec.period_elec.elec += wh;
            p.elec.last_on_elec.elec += wh;
            p.elec.elec_days_info.elec_data[0] += wh;
        } else if (p.elec.cur_power == 0) {
            p.metered = now;
        }
        return p.elec;
    }

    private static int window(int h, final short begin, final short duration, final boolean peak) {
        return ctrl(h, 1205, 1253, new Change() {
            public boolean apply(Plug p) {
                if (begin < 0 || begin >= 1440 || duration <= 0 || duration > 1440) {
                    return false;
                }
                com.ixnezo.wukit.clibinterface.ClibElecStat.TimeWindow w =
                        peak ? p.elec.elec_stat_info.peak_time : p.elec.elec_stat_info.valley_time;
                w.begin_minute = begin;
                w.last_minute = duration;
                return true;
            }
        });
    }

    public static int ClSaAirSetPeakTime(int h, short begin, short duration) {
        return window(h, begin, duration, true);
    }

    public static int ClSaAirSetValleyTime(int h, short begin, short duration) {
        return window(h, begin, duration, false);
    }

    /** kind 0 peak, 1 valley, 2 normal */
    private static int price(int h, final int price, final int kind) {
        return ctrl(h, 1204, 1252, new Change() {
            public boolean apply(Plug p) {
                if (price < 0) {
                    return false;
                }
                if (kind == 0) {
                    p.elec.elec_stat_info.peak_price = price;
                } else if (kind == 1) {
                    p.elec.elec_stat_info.valley_price = price;
                } else {
                    p.elec.elec_stat_info.normal_price = price;
                }
                return true;
            }
        });
    }

    public static int ClSaAirSetPeakPrice(int h, int price) {
        return price(h, price, 0);
    }

    public static int ClSaAirSetValleyPrice(int h, int price) {
        return price(h, price, 1);
    }

    public static int ClSaAirSetNormalPrice(int h, int price) {
        return price(h, price, 2);
    }

    /** A fresh meter reading: 1215 and a modify event. */
    public static int ClRefreshElecInfo(int h) {
        return ctrl(h, 1215, 1215, new Change() {
            public boolean apply(Plug p) {
                meter(p);
                return true;
            }
        });
    }

    public static int ClElecClear(int h, int type) {
        return ctrl(h, 1215, 1215, new Change() {
            public boolean apply(Plug p) {
                meter(p);
                int now = (int) (System.currentTimeMillis() / 1000);
                p.elec.total_elec.elec = p.elec.period_elec.elec = 0;
                p.elec.total_elec.begin_time = p.elec.period_elec.begin_time = now;
                p.elec.elec_days_info.elec_data = new short[1];
                return true;
            }
        });
    }

    public static int ClCommUdpSetElecAjustValue(int h, short adjust) {
        return ctrl(h, 1204, 1252, new Change() {
            public boolean apply(Plug p) {
                return true;
            }
        });
    }

    // timers: an id is given to a new timer (id 0)

    private static int setTimer(int h, final ClibBaseTimer t) {
        return ctrl(h, 1203, 1250, new Change() {
            public boolean apply(Plug p) {
                if (t == null || t.hour < 0 || t.hour > 23 || t.minute < 0 || t.minute > 59) {
                    return false;
                }
                ArrayList<ClibBaseTimer> timers = p.timer.timers;
                byte max = 0;
                for (int i = timers.size() - 1; i >= 0; i--) {
                    max = (byte) Math.max(max, timers.get(i).id);
                    if (t.id != 0 && timers.get(i).id == t.id) {
                        timers.remove(i);
                    }
                }
                if (t.id == 0) {
                    t.id = (byte) (max + 1);
                }
                timers.add(t);
                return true;
            }
        });
    }

    public static int ClSaAirModifyTimerV2(int h, ClibBaseTimer t) {
        return setTimer(h, t);
    }

    public static int ClSaAirModifyPeriodTimerV2(int h, ClibPeriodTimer t) {
        return setTimer(h, t);
    }

    public static int ClCommUdpExtPeriodTimerSetV2(int h, ClibPeriodTimer t) {
        return setTimer(h, t);
    }

    public static int ClSaAirModifyTimer(int h, AirplugTimer old) {
        ClibBaseTimer t = new ClibBaseTimer();
        t.id = (byte) old.id;
        t.hour = (byte) old.hour;
        t.minute = (byte) old.minute;
        t.week = (byte) old.week;
        t.onoff = old.onoff;
        t.enable = old.enable;
        return setTimer(h, t);
    }

    public static int ClSaAirDeleteTimer(int h, final byte id) {
        return ctrl(h, 1207, 1255, new Change() {
            public boolean apply(Plug p) {
                for (ClibBaseTimer t : p.timer.timers) {
                    if (t.id == id) {
                        return p.timer.timers.remove(t);
                    }
                }
                return false;
            }
        });
    }

    public static int ClSaAirDelPeriodTimer(int h, byte id) {
        return ClSaAirDeleteTimer(h, id);
    }

    public static int ClRefreshAirPlugTimer(int h) {
        return ClEhacRefresh24HourData(h, (byte) 0);
    }

    // LED and smart modes

    public static int ClSaAirCtrlLedPower(int h, final int mode) {
        return ctrl(h, 1206, 1254, new Change() {
            public boolean apply(Plug p) {
                p.led.led_mode = mode;
                return mode >= 0 && mode <= 2;
            }
        });
    }

    public static int ClSaAirSetLedColor(int h, final int on, final int off) {
        return ctrl(h, 1216, 1262, new Change() {
            public boolean apply(Plug p) {
                p.led.on_color = on;
                p.led.off_color = off;
                return p.led.is_support_led_color;
            }
        });
    }

    /** kind 0 smart on, 1 smart off, 2 sleep; param null sets only the enable */
    private static int smart(int h, final int kind, final boolean enable, final Object param) {
        return ctrl(h, 1208, 1256, new Change() {
            public boolean apply(Plug p) {
                ClibSmartInfo s = p.smart;
                if (kind == 0) {
                    s.on_enable = param == null ? enable : s.on_enable;
                    s.on_param = param == null ? s.on_param : (ClibAirconSmartOnParam) param;
                } else if (kind == 1) {
                    s.off_enable = param == null ? enable : s.off_enable;
                    s.off_param = param == null ? s.off_param : (ClibAirconSmartOffParam) param;
                } else {
                    s.sleep_enable = param == null ? enable : s.sleep_enable;
                    s.sleep_param = param == null ? s.sleep_param : (ClibAirconSmartSleepParam) param;
                }
                return true;
            }
        });
    }

    public static int ClSaAirSetSmartPowerON(int h, boolean enable) {
        return smart(h, 0, enable, null);
    }

    public static int ClSaAirSetSmartPowerOFF(int h, boolean enable) {
        return smart(h, 1, enable, null);
    }

    public static int ClSaAirSetSmartSleep(int h, boolean enable) {
        return smart(h, 2, enable, null);
    }

    public static int ClSaAirSetSmartOnParam(int h, ClibAirconSmartOnParam param) {
        return param == null ? PARAM : smart(h, 0, false, param);
    }

    public static int ClSaAirSetSmartPowerOffParam(int h, ClibAirconSmartOffParam param) {
        return param == null ? PARAM : smart(h, 1, false, param);
    }

    public static int ClSaAirSetSmartSleepParam(int h, ClibAirconSmartSleepParam param) {
        return param == null ? PARAM : smart(h, 2, false, param);
    }

    // colours: h in degrees, s and l 0-1; out gets h in degrees, s and l in percent

    public static int ClColorHSL2RGB(float hue, float s, float l) {
        return ColorUtils.HSLToColor(new float[]{hue, s, l}) & 0xFFFFFF;
    }

    public static int ClColorRGB2HSL(int r, int g, int b, int[] out) {
        if (out == null || out.length < 3) {
            return PARAM;
        }
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(r, g, b, hsl);
        out[0] = Math.round(hsl[0]);
        out[1] = Math.round(hsl[1] * 100);
        out[2] = Math.round(hsl[2] * 100);
        return OK;
    }

    // the heating blanket: no blanket is on this LAN, and a plug is not one

    private static synchronized int blanket(int h) {
        return users.containsKey(h) ? NOT_SUPPORT : NOT_FOUND;
    }

    public static int ClBlanketQueryInfo(int h, byte sector) {
        return blanket(h);
    }

    public static int ClBlanketSetOnOff(int h, byte sector, byte onoff) {
        return blanket(h);
    }

    public static int ClBlanketSetTemp(int h, byte sector, byte temp) {
        return blanket(h);
    }

    public static int CLBlanketSetTimer(int h, byte sector, byte minutes) {
        return blanket(h);
    }

    public static int CLBlanketSetCurveEnable(int h, byte sector, byte enable) {
        return blanket(h);
    }

    public static int ClBlanketSetHourCurve(int h, byte sector, byte[] temps) {
        return blanket(h);
    }

    public static int ClBlanketSetHalfHourCurve(int h, byte sector, byte[] temps) {
        return blanket(h);
    }
}
