/*
 * Per-lamp calls to read info, set the state, and add or delete a timer. ledeDelTimer takes an int
 * id, unlike timerDelete's byte.
 */
package com.ixnezo.wukit.support_devs.lede;

import com.ixnezo.wukit.clibinterface.ClibLedeInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeStat;
import com.ixnezo.wukit.clibinterface.ClibLedeTimer;

/**
 * A LEDE lamp.
 */
public interface LedeDev {
    ClibLedeInfo ledeGetInfo();

    int ledeSetStat(ClibLedeStat stat);

    int ledeSetTimer(ClibLedeTimer timer);

    int ledeDelTimer(int timerId);
}
