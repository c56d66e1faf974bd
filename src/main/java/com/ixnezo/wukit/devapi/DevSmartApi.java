/*
 * Per-device smart features: power-on, power-off and sleep each pair an enable flag with a
 * parameter object. smartGetInfo returns all six together as one ClibSmartInfo.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;

public interface DevSmartApi {
    ClibSmartInfo smartGetInfo();

    int smartSetPowerOnEnable(boolean enable);

    int smartSetPowerOffEnable(boolean enable);

    int smartSetSleepEnable(boolean enable);

    int smartSetPowerOnParam(ClibAirconSmartOnParam onParam);

    int smartSetPowerOffParam(ClibAirconSmartOffParam offParam);

    int smartSetSleepParam(ClibAirconSmartSleepParam sleepParam);
}
