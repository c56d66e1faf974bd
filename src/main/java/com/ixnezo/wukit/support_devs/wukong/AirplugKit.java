/*
 * Routes air-plug app calls to the device objects kept by KitUserManager, and one singleton
 * instance serves every handle. Each int-returning operation first resolves the handle through
 * getAirplugDev, which writes a KitRs code into an IntParam and returns null when the device is
 * missing or is not an AirplugDev. The caller then returns that code, or else the code from the
 * matching AirplugDev method. The getInfo-style methods return null instead of a code in the same
 * cases. Code matching is handled apart: it registers one named AirplugMatchProc with
 * ClibEventDispachter, and createEventClass registers three event mappers with ClibEventPump over
 * the same event range that process listens to.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibAirplugTempCtrl;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibLedInfo;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.kitapis.KitElecApi;
import com.ixnezo.wukit.kitapis.KitLedApi;
import com.ixnezo.wukit.kitapis.KitSmartApi;
import com.ixnezo.wukit.kitapis.KitTimerApi;
import com.ixnezo.wukit.kits.BaseKit;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.kits.clibevent.AirplugEventMapper;
import com.ixnezo.wukit.kits.clibevent.AirplugMatchProc;
import com.ixnezo.wukit.kits.clibevent.ClibEventApi;
import com.ixnezo.wukit.kits.clibevent.ClibEventDispachter;
import com.ixnezo.wukit.kits.clibevent.ClibEventPump;
import com.ixnezo.wukit.kits.clibevent.CtrlEventMapper;
import com.ixnezo.wukit.kits.clibevent.SmartEventMapper;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public class AirplugKit extends BaseKit implements KitAirplugApi, KitElecApi, KitTimerApi, KitLedApi, KitSmartApi {
    /**
     * Created on the first getInstance call; every later call returns that same object.
     */
    private static AirplugKit _instance = null;

    public static AirplugKit getInstance()
    {
        if ( null == _instance )
        {
            _instance = new AirplugKit() ;
        }
        return _instance ;
    }

    /**
     * Protected, so outside callers go through getInstance while subclasses can still construct
     * it.
     */
    protected AirplugKit()
    {

    }

    /**
     * Looks up the handle and narrows it to AirplugDev. ret is reset to 0 first, so on a non-null
     * return it holds 0. On null it holds KitRs.NOT_FOUND when no device has that handle, or
     * KitRs.NOT_SUPPORT when the device exists but is another type. Example: a handle belonging to
     * a different kind of Wi-Fi device gives null plus NOT_SUPPORT, and acSetPower then returns
     * NOT_SUPPORT unchanged.
     */
    private AirplugDev getAirplugDev(int handle , IntParam ret)
    {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(handle) ;
        if ( null == dev )
        {
            ret.setValue(KitRs.NOT_FOUND);
            return null ;
        }
        if ( ! (dev instanceof AirplugDev))
        {
            ret.setValue(KitRs.NOT_SUPPORT) ;
            return null ;
        }
        return (AirplugDev) dev ;
    }
    @Override
    public void createEventClass()
    {
        super.createEventClass();
        ClibEventPump cep = ClibEventPump.getInstance() ;
        {
            // airplug event range 1200..1299
            AirplugEventMapper aem = new AirplugEventMapper( 1200 , 1299) ;
            // All three mappers get identical bounds, 1200 and 1299, which is the range
            // acStartCodeMatch later gives its AirplugMatchProc.
            cep.addEventMapper(aem);
            CtrlEventMapper cem = new CtrlEventMapper( 1200 , 1299) ;
            cep.addEventMapper(cem);
            SmartEventMapper sem = new SmartEventMapper( 1200 , 1299) ;
            cep.addEventMapper(sem);
        }
    }
    @Override
    public ClibAirPlugInfo acGetInfo(int handle)
    {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(handle) ;
        if ( dev != null && dev instanceof AirplugDev)
        {
            AirplugDev  airplug = (AirplugDev) dev ;
            AirplugInfo info = airplug.getDevInfo() ;
            if ( info != null )
            {
                return info.airPlugInfo  ;
            }
        }
        return null;
    }
    @Override
    public int acStartCodeMatch(int handle , int timeout)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        String name = "airplugCodeMatch" ;
        if ( null != ClibEventDispachter.getInstance().findEventProc(name) )
        {
            return KitRs.EXIST;
        }
        AirplugMatchProc amp = new AirplugMatchProc(name , handle) ;
        // Listens to the same 1200..1299 range that createEventClass gave the three mappers.
        amp.addEventRange(1200, 1299);

        // The process is added to the dispatcher before startMatch, so acStopCodeMatch and a
        // repeated start can find it as soon as matching begins.
        ClibEventDispachter.getInstance().addEvenProc(amp);
        amp.startMatch(timeout);
        // timeout goes to startMatch unchecked, and 0 is returned once startMatch has been called.
        return 0;
    }
    @Override
    public int acStopCodeMatch(int handle)
    {

        String name = "airplugCodeMatch" ;
        ClibEventApi eventProc = ClibEventDispachter.getInstance().findEventProc(name) ;
        if ( null == eventProc )
        {
            return KitRs.NOT_FOUND ;
        }
        // acStartCodeMatch registers an AirplugMatchProc under this name, which is what this cast
        // expects.
        AirplugMatchProc amp = (AirplugMatchProc)eventProc ;
        if ( handle != amp.getDevHandle() )
        {
            return KitRs.NOT_FOUND ;
        }

        // The process and its relay rule go with the stop, so a new start is allowed and the stop
        // acknowledgement reaches the mappers.
        amp.stopMatch();
        ClibEventDispachter.getInstance().removeEventProc(amp);
        ClibEventDispachter.getInstance().removeRule(1, amp);
        return 0;
    }
    @Override
    public int acResetIrCodeId(int handle , int codeId)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acResetIrCodeId(codeId);
    }
    @Override
    public int acSetPower(int handle , boolean onoff)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetPower(onoff);
    }
    @Override
    public int acSetMode(int handle , byte mode)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetMode(mode);
    }
    @Override
    public int acSetTemp(int handle , byte temp)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetTemp(temp);
    }
    @Override
    public int acSetWindGear(int handle , byte wind)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetWindGear(wind);
    }
    @Override
    public int acSetWindDirection(int handle , byte direction)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetWindDirection(direction);

    }
    @Override
    public int acSetTempCtrl(int handle , ClibAirplugTempCtrl tempCtrl)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetTempCtrl(tempCtrl);
    }
    @Override
    public int acSetCurveCtrl(int handle , ClibAirplugCurveCtrl curveCtrl)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetCurveCtrl(curveCtrl);
    }
    @Override
    public int acSetChildLock(int handle , byte lock)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acSetChildLock(lock);
    }
    @Override
    public int acJustifyPower(int handle , boolean onoff)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acJustifyPower(onoff);
    }
    @Override
    public int acJustifyFantat(int handle , byte fanStat)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acJustifyFantat(fanStat);
    }
    @Override
    public int acJustifyFanGear(int handle , boolean isOpposite)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acJustifyFanGear(isOpposite);
    }
    @Override
    public int acJustifyRootTemp(int handle , short justifyFactor)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.acJustifyRootTemp(justifyFactor);
    }

    @Override
    public ClibElecInfo elecGetInfo(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return null ;
        }
        return airplug.elecGetInfo() ;
    }

    @Override
    public int elecSetPeakTime(int handle, short beginTime, short duration)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecSetPeakTime(beginTime , duration) ;
    }

    @Override
    public int elecSetValleyTime(int handle, short beginTime, short duration)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecSetValleyTime(beginTime , duration) ;

    }

    @Override
    public int elecSetPeakPrice(int handle, int price)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecSetPeakPrice(price) ;

    }

    @Override
    public int elecSetValleyPrice(int handle, int price)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecSetValleyPrice(price) ;
    }
    @Override
    public int elecRefresh(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecRefresh() ;
    }
    @Override
    public int elecClear(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecClear() ;
    }
    @Override
    public int elecJustify(int handle , short justifyFactor)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.elecJustify(justifyFactor) ;
    }
    @Override
    public ClibTimerInfo timerGetInfo(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return null ;
        }
        return airplug.timerGetInfo() ;
    }
    @Override
    public int timerSet(int handle  , ClibBaseTimer timer)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.timerSet(timer) ;
    }
    @Override
    public int timerDelete(int handle , byte timerId)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.timerDelete(timerId) ;
    }
    @Override
    public int timerRefresh(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.timerRefresh() ;
    }
    @Override
    public ClibLedInfo ledGetInfo(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return null ;
        }
        return airplug.ledGetInfo() ;
    }
    @Override
    public int ledSetPower(int handle, int mode)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.ledSetPower(mode) ;
    }
    @Override
    public int ledSetColor(int handle, int onColor, int offColor)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.ledSetColor(onColor , offColor) ;
    }
    @Override
    public ClibSmartInfo smartGetInfo(int handle)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return null ;
        }
        return airplug.smartGetInfo() ;
    }
    @Override
    public int smartSetPowerOnEnable(int handle, boolean enable)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetPowerOnEnable(enable) ;
    }
    @Override
    public int smartSetPowerOffEnable(int handle, boolean enable)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetPowerOffEnable(enable) ;
    }
    @Override
    public int smartSetSleepEnable(int handle, boolean enable)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetSleepEnable(enable) ;
    }

    @Override
    public int smartSetPowerOnParam(int handle , ClibAirconSmartOnParam onParam)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetPowerOnParam(onParam) ;
    }
    @Override
    public int smartSetPowerOffParam(int handle , ClibAirconSmartOffParam offParam)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetPowerOffParam(offParam) ;
    }
    @Override
    public int smartSetSleepParam(int handle , ClibAirconSmartSleepParam sleepParam)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev airplug = getAirplugDev(handle, ret) ;
        if ( null == airplug )
        {
            return ret.getValue() ;
        }
        return airplug.smartSetSleepParam(sleepParam) ;
    }


}
