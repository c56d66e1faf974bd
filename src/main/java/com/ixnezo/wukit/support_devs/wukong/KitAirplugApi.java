/*
 * Handle-taking twin of AirplugApi: each method takes the device handle first and otherwise has
 * the same arguments, so acSetTemp(h, t) acts like acSetTemp(t) on the device with handle h. As in
 * the device form, the setters return int result codes and acGetInfo returns ClibAirPlugInfo.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibAirplugTempCtrl;

public interface KitAirplugApi {
    ClibAirPlugInfo acGetInfo(int handle);

    int acStartCodeMatch(int handle, int timeout);

    int acStopCodeMatch(int handle);

    int acResetIrCodeId(int handle, int codeId);

    int acSetPower(int handle, boolean onoff);

    int acSetMode(int handle, byte mode);

    int acSetTemp(int handle, byte temp);

    int acSetWindGear(int handle, byte wind);

    int acSetWindDirection(int handle, byte direction);

    int acSetTempCtrl(int handle, ClibAirplugTempCtrl tempCtrl);

    int acSetCurveCtrl(int handle, ClibAirplugCurveCtrl curveCtrl);

    int acSetChildLock(int handle, byte lock);

    int acJustifyPower(int handle, boolean onoff);

    int acJustifyFantat(int handle, byte fanStat);

    int acJustifyFanGear(int handle, boolean isOpposite);

    int acJustifyRootTemp(int handle, short justifyFactor);
}
