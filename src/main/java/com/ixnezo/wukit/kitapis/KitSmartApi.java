/*
 * Handle-taking twin of DevSmartApi. Smart power-on, power-off and sleep each have an enable
 * setter and a parameter setter, and smartGetInfo returns the flags and parameters together as one
 * ClibSmartInfo.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;

public interface KitSmartApi {
    ClibSmartInfo smartGetInfo(int handle);

    int smartSetPowerOnEnable(int handle, boolean enable);

    int smartSetPowerOffEnable(int handle, boolean enable);

    int smartSetSleepEnable(int handle, boolean enable);

    int smartSetPowerOnParam(int handle, ClibAirconSmartOnParam onParam);

    int smartSetPowerOffParam(int handle, ClibAirconSmartOffParam offParam);

    int smartSetSleepParam(int handle, ClibAirconSmartSleepParam sleepParam);
}
