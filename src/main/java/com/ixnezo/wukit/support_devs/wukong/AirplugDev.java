/*
 * Exposes one smart-plug device through several capability interfaces, all backed by a cached
 * AirplugInfo snapshot and the native CLib layer. The getters return sub-objects of that snapshot
 * without contacting the device. Each other method passes devInfo.commonInfo.handle to a CLib
 * function and converts the native status through KitRs.clibRsMap. Several of them first read a
 * capability flag from the snapshot and return -2 without any native call when the flag is false.
 * Device info must be present before any method runs, since both the handle and the flags come
 * from it.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibAirplugTempCtrl;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibLedInfo;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devapi.DevElecApi;
import com.ixnezo.wukit.devapi.DevLedApi;
import com.ixnezo.wukit.devapi.DevSmartApi;
import com.ixnezo.wukit.devapi.DevTimerApi;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;

/**
 * 空调插座
 */

public class AirplugDev extends BaseWifiDev implements AirplugApi,DevElecApi,DevLedApi,DevSmartApi,DevTimerApi {
    /**
     * Typed reference to the info handed to the constructor or to setDevInfo. The getters return
     * parts of this object, so what they report is only as current as the last info this instance
     * received.
     */
    protected  AirplugInfo airplugDevInfo = null;

    /**
     * Hands the info to the base class first, then keeps the same object here so the typed getters
     * need no cast.
     */
    public AirplugDev(AirplugInfo info) {
        super(info);
        airplugDevInfo = info;
    }

    @Override
    public AirplugInfo getDevInfo() {
        return airplugDevInfo;
    }

    @Override
    public void setDevInfo(BaseWifiDevInfo info) {
        // Accepts only AirplugInfo. Any other info type is ignored: the base class is not updated
        // either, so the two references never point at different kinds of record.
        if (info instanceof AirplugInfo) {
            super.setDevInfo(info);
            airplugDevInfo = (AirplugInfo) info;
        }
    }

    @Override
    public ClibAirPlugInfo acGetInfo() {
        // Every ac capability check below reads its flags from this returned object.
        return airplugDevInfo.airPlugInfo;
    }

    @Override
    public int acStartCodeMatch(int timeout) {
        // The timeout is passed through unchanged. The second argument is fixed to false here.
        int ret = CLib.ClStartCodeMatch(devInfo.commonInfo.handle, false, timeout);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int acStopCodeMatch() {
        int ret = CLib.ClStopCodeMatch(devInfo.commonInfo.handle);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int acResetIrCodeId(int codeId) {
        int ret = CLib.ClSaAirRestIrCodeId(devInfo.commonInfo.handle,codeId);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int acSetPower(boolean onoff) {
        // Unlike the temperature-control and adjustment setters further down, the basic power,
        // mode, temperature and wind setters check no capability flag. They always reach the
        // native layer.
        int clibRs = CLib.ClSaAirCtrlPower(devInfo.commonInfo.handle, onoff);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetMode(byte mode) {
        int clibRs = CLib.ClSaAirCtrlMode(devInfo.commonInfo.handle, mode);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetTemp(byte temp) {
        int clibRs = CLib.ClSaAirCtrlTemp(devInfo.commonInfo.handle, temp);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetWindGear(byte wind) {
        int clibRs = CLib.ClSaAirCtrlWind(devInfo.commonInfo.handle, wind);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetWindDirection(byte direction) {
        int clibRs = CLib.ClSaAirCtrlWindDirect(devInfo.commonInfo.handle, direction);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetTempCtrl(ClibAirplugTempCtrl tempCtrl) {
        // An unsupported feature yields the literal -2, which is returned without going through
        // clibRsMap. Callers therefore see -2 alongside the mapped native codes.
        if (!acGetInfo().is_support_temp_ac_ctrl) {
            return -2;
        }
        int clibRs = CLib.ClAcSetTempCtrlV2(devInfo.commonInfo.handle, tempCtrl);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetCurveCtrl(ClibAirplugCurveCtrl curveCtrl) {
        if (!acGetInfo().is_support_temp_curve) {
            return -2;
        }
        int clibRs = CLib.ClAcSetTempCurve(devInfo.commonInfo.handle, curveCtrl);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acSetChildLock(byte lock) {
        if (!acGetInfo().is_support_child_lock) {
            return -2;
        }
        int clibRs = CLib.ClSaSetChildLockStat(devInfo.commonInfo.handle, lock);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acJustifyPower(boolean onoff) {
        ClibAirPlugInfo airplug = acGetInfo();
        // Both flags must hold. For example, is_support_param_ajust true with
        // ajust_info.is_same_onoff_code false still returns -2 before any native call.
        if (!airplug.is_support_param_ajust || !airplug.ajust_info.is_same_onoff_code) {
            return -2;
        }
        int clibRs = CLib.ClAcModifyMatchOnoffStatus(devInfo.commonInfo.handle, onoff);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acJustifyFantat(byte fanStat) {
        ClibAirPlugInfo airplug = acGetInfo();
        // Same two-level check as acJustifyPower, but the second flag is ajust_info.is_same_fan.
        if (!airplug.is_support_param_ajust || !airplug.ajust_info.is_same_fan) {
            return -2;
        }
        int clibRs = CLib.ClSaSetFanStat(devInfo.commonInfo.handle, fanStat);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acJustifyFanGear(boolean isOpposite) {
        // Only the general is_support_param_ajust flag is checked here, with no ajust_info
        // sub-flag.
        if (!acGetInfo().is_support_param_ajust) {
            return -2;
        }
        int clibRs = CLib.ClSaSetFanSpeedOpposite(devInfo.commonInfo.handle, isOpposite);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int acJustifyRootTemp(short justifyFactor) {
        // Gated by its own flag, is_support_room_temp_ajust, rather than by
        // is_support_param_ajust.
        if (!acGetInfo().is_support_room_temp_ajust) {
            return -2;
        }
        int clibRs =  CLib.ClCommUdpSetEnvTempAdjustValue(devInfo.commonInfo.handle, justifyFactor);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public ClibElecInfo elecGetInfo() {
        // Electricity data lives in its own elec_info object. The elecJustify check reads
        // is_support_elec_ajust from it, not from the ac info.
        return airplugDevInfo.elec_info;
    }

    @Override
    public int elecSetPeakTime(short beginTime, short duration) {
        // No range check happens here. Begin time and duration go to the native layer exactly as
        // given, and the same holds for the valley-time and price setters.
        int clibRs =  CLib.ClSaAirSetPeakTime(devInfo.commonInfo.handle, beginTime, duration);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecSetValleyTime(short beginTime, short duration) {
        int clibRs =  CLib.ClSaAirSetValleyTime(devInfo.commonInfo.handle, beginTime, duration);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecSetPeakPrice(int price) {
        int clibRs = CLib.ClSaAirSetPeakPrice(devInfo.commonInfo.handle,price);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecSetValleyPrice(int price) {
        int clibRs =CLib.ClSaAirSetValleyPrice(devInfo.commonInfo.handle,price);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecRefresh() {
        int clibRs =CLib.ClRefreshElecInfo(devInfo.commonInfo.handle);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecClear() {
        int clibRs = CLib.ClElecClear(devInfo.commonInfo.handle, 0);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int elecJustify(short justifyFactor) {
        // Unsupported electricity adjustment returns -2, consistent with the ac adjustment
        // methods.
        if (!elecGetInfo().is_support_elec_ajust) {
            return -2;
        }
        int clibRs =  CLib.ClCommUdpSetElecAjustValue(devInfo.commonInfo.handle, justifyFactor);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public ClibLedInfo ledGetInfo() {
        return airplugDevInfo.led_info;
    }

    @Override
    public int ledSetPower(int mode) {
        // The mode integer is forwarded without validation, and no LED capability flag is
        // consulted for power.
        int clibRs =  CLib.ClSaAirCtrlLedPower(devInfo.commonInfo.handle,mode);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int ledSetColor(int onColor, int offColor) {
        // The supported branch comes first here, and -2 is reached by falling through. The outcome
        // matches the early-return style used elsewhere.
        if (ledGetInfo().is_support_led_color) {
            int clibRs = CLib.ClSaAirSetLedColor(devInfo.commonInfo.handle, onColor, offColor);
            return KitRs.clibRsMap(clibRs);
        }
        return -2;
    }

    @Override
    public ClibSmartInfo smartGetInfo() {
        return airplugDevInfo.smart_info;
    }

    @Override
    public int smartSetPowerOnEnable(boolean enable) {
        // The smart on, off and sleep switches and their parameter setters read no flag from
        // smart_info. Each one forwards directly to the native layer.
        int clibRs =  CLib.ClSaAirSetSmartPowerON(devInfo.commonInfo.handle,enable);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int smartSetPowerOffEnable(boolean enable) {
        int clibRs =  CLib.ClSaAirSetSmartPowerOFF(devInfo.commonInfo.handle, enable);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int smartSetSleepEnable(boolean enable) {
        int clibRs =  CLib.ClSaAirSetSmartSleep(devInfo.commonInfo.handle, enable);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int smartSetPowerOnParam(ClibAirconSmartOnParam onParam) {
        int clibRs =  CLib.ClSaAirSetSmartOnParam(devInfo.commonInfo.handle, onParam);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int smartSetPowerOffParam(ClibAirconSmartOffParam offParam) {
        int clibRs =  CLib.ClSaAirSetSmartPowerOffParam(devInfo.commonInfo.handle,offParam);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int smartSetSleepParam(ClibAirconSmartSleepParam sleepParam) {
        int clibRs = CLib.ClSaAirSetSmartSleepParam(devInfo.commonInfo.handle,sleepParam);
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public ClibTimerInfo timerGetInfo() {
        return airplugDevInfo.timer_info;
    }

    @Override
    public int timerSet(ClibBaseTimer timer) {
        int clibRs ;
        // Chooses among three native calls. With period support and extended period support, it
        // uses ClCommUdpExtPeriodTimerSetV2. With period support only, it uses
        // ClSaAirModifyPeriodTimerV2. Without period support, it uses ClSaAirModifyTimerV2, which
        // accepts any ClibBaseTimer.
        if (timerGetInfo().is_support_period_timer) {
            // A device with period support needs a ClibPeriodTimer for the casts below. A plain
            // ClibBaseTimer is rejected with -2 before the cast can throw.
            if (!(timer instanceof ClibPeriodTimer)) {
                return -2;
            }
            if (timerGetInfo().is_support_ext_period_timer) {
                clibRs = CLib.ClCommUdpExtPeriodTimerSetV2(devInfo.commonInfo.handle, (ClibPeriodTimer) timer);
            }  else {
                clibRs = CLib.ClSaAirModifyPeriodTimerV2(devInfo.commonInfo.handle, (ClibPeriodTimer) timer);
            }
        } else  {
            clibRs =  CLib.ClSaAirModifyTimerV2(devInfo.commonInfo.handle, timer);
        }

        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int timerDelete(byte timerId) {
        int clibRs;
        // Reads the timer_info field directly, the same object that timerGetInfo returns. Only the
        // period flag decides the path, so devices with extended period support also delete
        // through ClSaAirDelPeriodTimer.
        if (airplugDevInfo.timer_info.is_support_period_timer) {
            clibRs = CLib.ClSaAirDelPeriodTimer(devInfo.commonInfo.handle, timerId);
        } else  {
            clibRs = CLib.ClSaAirDeleteTimer(devInfo.commonInfo.handle,timerId);
        }
        return KitRs.clibRsMap(clibRs);
    }

    @Override
    public int timerRefresh() {
        // Returns only the mapped status of the refresh request. timerGetInfo keeps returning the
        // cached timer_info object held in airplugDevInfo.
        int clibRs = CLib.ClRefreshAirPlugTimer(devInfo.commonInfo.handle);
        return KitRs.clibRsMap(clibRs);
    }
}
