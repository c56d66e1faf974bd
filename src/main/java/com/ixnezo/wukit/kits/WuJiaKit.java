/*
 * Routes handle-based device commands from app code to device objects: each public method looks up
 * the device for devHandle through KitUserManager, checks that it implements the capability needed
 * (timer, electricity, NC air-plug key, lede or eplug), and forwards the call. The private lookup
 * helpers share one pattern, writing 0, KitRs.NOT_FOUND or KitRs.NOT_SUPPORT into the caller's
 * IntParam. When lookup fails, methods that return an int pass that code back, while methods that
 * return an info object return null. The two colour methods skip device lookup and call CLib
 * directly. The only state held is the lazily created singleton.
 */
package com.ixnezo.wukit.kits;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibEplugInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeStat;
import com.ixnezo.wukit.clibinterface.ClibLedeTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devapi.DevElecApi;
import com.ixnezo.wukit.devapi.DevTimerApi;
import com.ixnezo.wukit.support_devs.lede.KitLedeApi;
import com.ixnezo.wukit.support_devs.lede.LedeDev;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.support_devs.wukong.KitNcAirplugApi;
import com.ixnezo.wukit.support_devs.wukong.NcAirplugApi;
import com.ixnezo.wukit.support_devs.wuneng.EplugDev;
import com.ixnezo.wukit.support_devs.wuneng.KitEplugApi;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public class WuJiaKit extends AirplugKit implements KitNcAirplugApi, KitLedeApi ,KitEplugApi

{
    /**
     * Single shared instance, created on the first call to getInstance_2 and reused after that.
     */
    private static com.ixnezo.wukit.kits.WuJiaKit instance = null;

    /**
     * Returns the same singleton typed as AirplugKit; callers that need the WuJiaKit type use
     * getInstance_2.
     */
    public static AirplugKit getInstance() {
        return getInstance_2();
    }

    public static com.ixnezo.wukit.kits.WuJiaKit getInstance_2() {
        // Lazy creation without locking: the first caller builds the instance and later calls
        // return it.
        if (instance == null) {
            instance = new com.ixnezo.wukit.kits.WuJiaKit();
        }
        return instance;
    }

    /**
     * Private, so objects can only be obtained through the static getters.
     */
    private WuJiaKit() {
    }


    /**
     * Looks up the device and returns it as NcAirplugApi, or null. rs is reset to 0 first, so a
     * non-null result always leaves 0 in it; a missing handle leaves NOT_FOUND and a device
     * lacking the interface leaves NOT_SUPPORT. getLedeDev, getTimerObj, getElecObj and
     * getEplugDev follow the same steps for their own types.
     */
    private NcAirplugApi getNcAirplugDev(int devHandle, IntParam rs) {
        rs.setValue(0);

        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if (dev == null) {
            rs.setValue(KitRs.NOT_FOUND);
            return null;
        }

        if ((dev instanceof NcAirplugApi) == false) {
            rs.setValue(KitRs.NOT_SUPPORT);
            return null;
        }

        NcAirplugApi airplug = (NcAirplugApi) dev;
        return airplug;
    }


    private LedeDev getLedeDev(int devHandle, IntParam rs) {
        rs.setValue(0);

        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if (dev == null) {
            rs.setValue(KitRs.NOT_FOUND);
            return null;
        }

        // Casting to Object first makes the instanceof legal whatever the declared relation
        // between BaseWifiDev and LedeDev; the runtime test is unchanged.
        if (((Object) dev instanceof LedeDev) == false) {
            rs.setValue(KitRs.NOT_SUPPORT);
            return null;
        }

        LedeDev airplug = (LedeDev) (Object) dev;
        return airplug;
    }
    private DevTimerApi getTimerObj(int devHandle, IntParam rs){
        rs.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if (dev == null) {
            rs.setValue(KitRs.NOT_FOUND);
            return null;
        }
        if ((dev instanceof DevTimerApi) == false) {
            rs.setValue(KitRs.NOT_SUPPORT);
            return null;
        }
        return (DevTimerApi)dev;

    }
    private DevElecApi getElecObj(int devHandle, IntParam rs){
        rs.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if (dev == null) {
            rs.setValue(KitRs.NOT_FOUND);
            return null;
        }
        if ((dev instanceof DevElecApi) == false) {
            rs.setValue(KitRs.NOT_SUPPORT);
            return null;
        }
        return (DevElecApi)dev;

    }

    @Override
    public ClibTimerInfo timerGetInfo( int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        DevTimerApi timerApi = getTimerObj(devHandle,rs);
        if(null==timerApi){
            return null;
        }
        return timerApi.timerGetInfo();
    }

    @Override
    public int timerSet( int devHandle, ClibBaseTimer ti) {
        IntParam rs = IntParam.valueOf(0);
        DevTimerApi timerApi = getTimerObj(devHandle,rs);
        if(null==timerApi){
            return rs.getValue();
        }
        return timerApi.timerSet(ti);
    }

    @Override
    public int timerDelete( int devHandle, byte tid) {
        IntParam rs = IntParam.valueOf(0);
        DevTimerApi timerApi = getTimerObj(devHandle,rs);
        if(null==timerApi){
            return rs.getValue();
        }
        return timerApi.timerDelete(tid);
    }

    @Override
    public int timerRefresh(int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        DevTimerApi timerApi = getTimerObj(devHandle,rs);
        if(null==timerApi){
            return rs.getValue();
        }
        return timerApi.timerRefresh();
    }
    @Override
    public ClibElecInfo elecGetInfo( int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return null;
        }
        return elecApi.elecGetInfo();
    }

    @Override
    public int elecSetPeakTime( int devHandle, short time, short duration) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecSetPeakTime(time,duration);
    }

    @Override
    public int elecSetValleyTime( int devHandle, short time, short duration) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecSetValleyTime(time,duration);
    }

    @Override
    public int elecSetPeakPrice( int devHandle, int price) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecSetPeakPrice(price);
    }

    @Override
    public int elecSetValleyPrice( int devHandle, int price) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecSetValleyPrice(price);
    }

    @Override
    public int elecRefresh(int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecRefresh();
    }

    @Override
    public int elecClear(int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devHandle,rs);
        if(null==elecApi){
            return rs.getValue();
        }
        return elecApi.elecClear();
    }
    private EplugDev getEplugDev(int devHandle, IntParam rs) {
        rs.setValue(0);

        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if (dev == null) {
            rs.setValue(KitRs.NOT_FOUND);
            return null;
        }

        // Same Object cast as in getLedeDev, for EplugDev.
        if (((Object) dev instanceof EplugDev) == false) {
            rs.setValue(KitRs.NOT_SUPPORT);
            return null;
        }

        EplugDev airplug = (EplugDev) (Object) dev;
        return airplug;
    }

    @Override
    public ClibAirconNcKeyInfo ncGetInof(int devHandle) {
        IntParam rs = IntParam.valueOf(0);
        NcAirplugApi ncAirplugDev = getNcAirplugDev(devHandle, rs);
        if (null == ncAirplugDev) {
            return null;
        }
        return ncAirplugDev.ncGetInfo();
    }

    @Override
    public int acSetPanelType(int devHandle, byte type) {
        IntParam rs = IntParam.valueOf(0);
        NcAirplugApi ncAirplugDev = getNcAirplugDev(devHandle, rs);
        if (null == ncAirplugDev) {
            return rs.getValue();
        }
        return ncAirplugDev.ncSetPanelType(type);
    }

    @Override
    public int acRefreshKeyInfo(int devHandle) {

        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncRefreshKeyInfo();
    }

    @Override
    public int acSetKeyName(int devHandle, byte kid, String name) {
        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncSetKeyName(kid, name);


    }

    @Override
    public int acDelKey(int devHandle, byte kid) {
        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncDelKey(kid);
    }

    @Override
    public int acStartLearnKey(int devHandle, byte kid) {
        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncStartLearnKey(kid);
    }

    @Override
    public int acStopLearnKey(int devHandle, byte kid) {
        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncStopLearnKey(kid);
    }

    @Override
    public int acCtrlKey(int devHandle, byte kid) {
        IntParam rs = IntParam.valueOf(0);

        NcAirplugApi airplug = getNcAirplugDev(devHandle, rs);
        if (null == airplug) {
            return rs.getValue();
        }

        return airplug.ncCtrlKey(kid);
    }

    /**
     * Returns null for a missing or non-lede device as well as when the device returns null.
     */
    public ClibLedeInfo ledeGetInfo(int devHandle) {
        IntParam rs = IntParam.valueOf(0);

        LedeDev ledeDev = getLedeDev(devHandle, rs);
        if (null == ledeDev) {
            return null;
        }

        return ledeDev.ledeGetInfo();
    }

    public int ledeSetStat(int devHandle, ClibLedeStat info) {
        IntParam rs = IntParam.valueOf(0);

        LedeDev ledeDev = getLedeDev(devHandle, rs);
        if (null == ledeDev) {
            return rs.getValue();
        }
        return ledeDev.ledeSetStat(info);
    }

    public int ledeSetTimer(int devHandle, ClibLedeTimer info) {
        IntParam rs = IntParam.valueOf(0);

        LedeDev ledeDev = getLedeDev(devHandle, rs);
        if (null == ledeDev) {
            return rs.getValue();
        }
        return ledeDev.ledeSetTimer(info);
    }

    public int ledeDelTimer(int devHandle, int timerId) {
        IntParam rs = IntParam.valueOf(0);

        LedeDev ledeDev = getLedeDev(devHandle, rs);
        if (null == ledeDev) {
            return rs.getValue();
        }
        return ledeDev.ledeDelTimer(timerId);
    }

    /**
     * Handle-free colour conversion done directly in the native library. The native RGB value is
     * returned as is.
     */
    public int ledeHsl2Rgb(float h, float s, float l) {
        return CLib.ClColorHSL2RGB(h, s, l);
    }

    /**
     * Unlike ledeHsl2Rgb, the native return here is a status, translated into a kit result code by
     * KitRs.clibRsMap; hsl is handed to the native call as given, with no length check in this
     * method.
     */
    public int ledeRgb2Hsl(int r, int g, int b, int[] hsl) {
        int rs = CLib.ClColorRGB2HSL(r, g, b, hsl);
        return KitRs.clibRsMap(rs);
    }

    /**
     * Same null convention as the other info getters, using getEplugDev.
     */
    public ClibEplugInfo epGetInfo(int devHandle) {
        IntParam rs = IntParam.valueOf(0);

        EplugDev eplugDev = getEplugDev(devHandle, rs);
        if (null == eplugDev) {
            return null;
        }

        return eplugDev.epGetInfo();
    }

    /**
     * on is passed straight through; lookup failure returns NOT_FOUND or NOT_SUPPORT.
     */
    public int epSetPower(int devHandle, boolean on) {
        IntParam rs = IntParam.valueOf(0);

        EplugDev eplugDev = getEplugDev(devHandle, rs);
        if (null == eplugDev) {
            return rs.getValue();
        }
        return eplugDev.epSetPower(on);
    }
}
