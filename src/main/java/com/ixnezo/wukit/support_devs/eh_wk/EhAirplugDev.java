/*
 * Adds the EH plug's TV and set-top-box remote calls to AirplugDev. Each call reads the handle
 * from the current info and forwards it to CLib. The int results go through KitRs.clibRsMap, while
 * the pair and learn status getters return the library's objects unchanged. A second, typed
 * reference to the same info lets getDevInfo return EhAirplugInfo without a cast.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibRcKeyLearningStat;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.support_devs.wukong.AirplugDev;

/**
 * Air plug that also drives a TV and a set-top box by IR.
 */
public class EhAirplugDev extends AirplugDev {
    protected EhAirplugInfo ehDevInfo;

    public EhAirplugDev(EhAirplugInfo info) {
        super(info);
        ehDevInfo = info;
    }

    @Override
    public EhAirplugInfo getDevInfo() {
        return ehDevInfo;
    }

    @Override
    public void setDevInfo(BaseWifiDevInfo info) {
        // Other info types are ignored without error, so this method never leaves devInfo and
        // ehDevInfo pointing to different objects.
        if (info instanceof EhAirplugInfo) {
            super.setDevInfo(info);
            ehDevInfo = (EhAirplugInfo) info;
        }
    }

    /**
     * Read on every call, so a replaced info takes effect at once.
     */
    private int handle() {
        return devInfo.commonInfo.handle;
    }

    public int ehacStartPair(short rcIdx, int timeout) {
        return KitRs.clibRsMap(CLib.ClEhacStartPair(handle(), rcIdx, timeout));
    }

    public int ehacStopPair(short rcIdx) {
        return KitRs.clibRsMap(CLib.ClEhacStopPair(handle(), rcIdx));
    }

    public int ehacPairNext(short rcIdx, short keyId, int timeout) {
        return KitRs.clibRsMap(CLib.ClEhacPairNext(handle(), rcIdx, keyId, timeout));
    }

    public ClibRcPairStat ehacGetPairStat() {
        return CLib.ClEhacGetPairStat(handle());
    }

    public int ehacCtrlKey(short rcIdx, short keyIdx) {
        return KitRs.clibRsMap(CLib.ClEhacCtrlKey(handle(), rcIdx, keyIdx));
    }

    /**
     * Takes one index per remote, the TV's first, and sends both in a single library call.
     */
    public int ehacPowerBoth(short tvRcIdx, short stbRcIdx) {
        return KitRs.clibRsMap(CLib.ClEhacPowerBoth(handle(), tvRcIdx, stbRcIdx));
    }

    public int ehacStartKeyLearning(short rcIdx, short keyIdx) {
        return KitRs.clibRsMap(CLib.ClEhacStartKeyLearning(handle(), rcIdx, keyIdx));
    }

    public int ehacStopKeyLearning(short rcIdx, short keyIdx) {
        return KitRs.clibRsMap(CLib.ClEhacStopKeyLearning(handle(), rcIdx, keyIdx));
    }

    public int ehacDelKey(short rcIdx, short keyIdx) {
        return KitRs.clibRsMap(CLib.ClEhacDelKey(handle(), rcIdx, keyIdx));
    }

    public int ehacModKeyName(short rcIdx, short keyIdx, String name) {
        return KitRs.clibRsMap(CLib.ClEhacModKeyName(handle(), rcIdx, keyIdx, name));
    }

    public ClibRcKeyLearningStat ehacGetKeyLearnStat() {
        return CLib.ClEhacGetKeyLearnStat(handle());
    }

    public int ehacChangeName(String name) {
        return KitRs.clibRsMap(CLib.ClEhacChangeName(handle(), name));
    }

    /**
     * flag is passed through unchanged; the library decides what its values mean.
     */
    public int ehacRefresh24HourData(byte flag) {
        return KitRs.clibRsMap(CLib.ClEhacRefresh24HourData(handle(), flag));
    }
}
