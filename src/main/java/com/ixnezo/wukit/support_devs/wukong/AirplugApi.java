/*
 * Per-device air plug calls: read ClibAirPlugInfo, run an IR code match between acStartCodeMatch
 * and acStopCodeMatch, set the AC's power, mode, temperature and wind, and adjust the plug through
 * the acJustify calls. KitAirplugApi is the handle-taking twin.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibAirplugTempCtrl;

public interface AirplugApi {
    ClibAirPlugInfo acGetInfo();

    int acStartCodeMatch(int timeout);

    int acStopCodeMatch();

    int acResetIrCodeId(int codeId);

    int acSetPower(boolean onoff);

    int acSetMode(byte mode);

    int acSetTemp(byte temp);

    int acSetWindGear(byte wind);

    int acSetWindDirection(byte direction);

    int acSetTempCtrl(ClibAirplugTempCtrl tempCtrl);

    int acSetCurveCtrl(ClibAirplugCurveCtrl curveCtrl);

    int acSetChildLock(byte lock);

    int acJustifyPower(boolean onoff);

    int acJustifyFantat(byte fanStat);

    int acJustifyFanGear(boolean isOpposite);

    int acJustifyRootTemp(short justifyFactor);
}
