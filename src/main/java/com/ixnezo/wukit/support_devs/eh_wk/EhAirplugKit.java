/*
 * Routes the extended airplug remote-control calls to the device object found by handle, and runs
 * remote-code pairing as a single dispatcher-registered process. Most calls resolve the device
 * with getEhAirlugDev, which reports why the lookup failed, then delegate to EhAirplugDev. Pairing
 * registers a processor under a fixed tag before asking the device to start, and stopping removes
 * it again, so at most one pairing runs at a time across all devices.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcKeyLearningStat;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.clibinterface.EhAirplugPairProc;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.kits.clibevent.ClibEventApi;
import com.ixnezo.wukit.kits.clibevent.ClibEventDispachter;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public class EhAirplugKit extends AirplugKit implements KitEhAirplugApi {
    protected EhAirplugKit() {
        super();
    }

    /**
     * Returns the extended singleton, so a call to getInstance through this class yields an
     * EhAirplugKit typed as AirplugKit.
     */
    public static AirplugKit getInstance() {
        return getInstance_2();
    }
    private static EhAirplugKit _instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static EhAirplugKit getInstance_2() {
        if (_instance == null) {
            _instance = new EhAirplugKit();
        }
        return _instance;
    }

    /**
     * Returns the device when the handle names an EhAirplugDev and leaves ret at 0; otherwise
     * returns null with ret set to NOT_FOUND for an unknown handle or NOT_SUPPORT for a device of
     * another kind, and the int methods below return that value as their result.
     */
    private EhAirplugDev getEhAirlugDev(int handle, IntParam ret) {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(handle);
        if (dev == null) {
            ret.setValue(KitRs.NOT_FOUND);
            return null;
        }
        if (!(dev instanceof EhAirplugDev)) {
            ret.setValue(KitRs.NOT_SUPPORT);
            return null;
        }
        return (EhAirplugDev) dev;
    }

    @Override
    public void createEventClass() {
        super.createEventClass();
    }


    @Override
    public ClibEhAirplugInfo ehacGetInfo(int handle) {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(handle);
        if (dev == null) {
            return null;
        }
        if (!(dev instanceof EhAirplugDev)) {
            return null;
        }
        EhAirplugDev udev= (EhAirplugDev) dev;
        EhAirplugInfo info = udev.getDevInfo();
        if (info ==null)
            return null;
        return info.ehanceInfo;
    }

    @Override
    public int ehacChangeName(int handle, String name) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacChangeName(name);
    }

    @Override
    public int ehacStartPair(int handle, short index, int timeout) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        String tag = "rcCodePair";

        ClibEventApi eh = ClibEventDispachter.getInstance().findEventProc(tag);
        if (eh != null) {

            return KitRs.EXIST;
        } else {
            EhAirplugPairProc pairProc = new EhAirplugPairProc(tag, handle,(byte)index);
            // The processor is registered and its timeout started before the device call is made,
            // so it is already in place, listening on event ids 1200 to 1299, when pairing begins.
            pairProc.addEventRange(1200, 1299);
            ClibEventDispachter.getInstance().addEvenProc(pairProc);
            pairProc.startMatch(timeout);
            return dev.ehacStartPair(index, timeout);
        }
    }

    @Override
    public int ehacStopPair(int handle, short index) {
        String tag = "rcCodePair";
        ClibEventApi eh = ClibEventDispachter.getInstance().findEventProc(tag);
        if (eh == null) {
            return KitRs.NOT_FOUND;
        }
        // Relies on this tag being registered only with an EhAirplugPairProc, as ehacStartPair
        // does.
        EhAirplugPairProc ep = (EhAirplugPairProc) eh;
        if (handle != ep.getDevHandle()) {
            return KitRs.NOT_FOUND;
        }
        // The processor and its relay rule go with the stop, so a new pairing can start.
        ep.stopMatch();
        ClibEventDispachter.getInstance().removeEventProc(ep);
        ClibEventDispachter.getInstance().removeRule(1, ep);
        return 0;
    }

    @Override
    public int ehacPairNext(int handle, short rcIdx, short keyId, int timeout) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacPairNext(rcIdx,keyId,timeout);
    }

    @Override
    public ClibRcPairStat ehacGetPairStat(int handle) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return null;
        return dev.ehacGetPairStat();
    }

    @Override
    public ClibRcKeyLearningStat ehacGetKeyLearnStat(int handle) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return null;
        return dev.ehacGetKeyLearnStat();
    }

    @Override
    public int ehacCtrlKey(int handle, short rcIdx, short keyIdx) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacCtrlKey(rcIdx,keyIdx);
    }

    @Override
    public int ehacPowerBoth(int handle, short tvrcIdx, short stbrcIdx) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacPowerBoth(tvrcIdx, stbrcIdx);
    }

    @Override
    public int ehacRefresh24HourData(int handle, byte flag) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacRefresh24HourData(flag);
    }

    @Override
    public int ehacStartKeyLearning(int handle, short rcIdx, short keyIdx) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacStartKeyLearning(rcIdx, keyIdx);
    }

    @Override
    public int ehacStopKeyLearning(int handle, short rcIdx, short keyIdx) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacStopKeyLearning(rcIdx, keyIdx);
    }

    @Override
    public int ehacDelKey(int handle, short rcIdx, short keyIdx) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacDelKey(rcIdx, keyIdx);
    }

    @Override
    public int ehacModKeyName(int handle, short rcIdx, short keyIdx, String name) {
        IntParam ret=IntParam.valueOf(0);
        EhAirplugDev dev=getEhAirlugDev(handle,ret);
        if(dev ==null)
            return ret.getValue();
        return dev.ehacModKeyName(rcIdx, keyIdx, name);
    }
}
