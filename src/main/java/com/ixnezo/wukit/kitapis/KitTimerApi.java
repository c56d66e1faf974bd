/*
 * Handle-taking twin of DevTimerApi. timerSet takes a ClibBaseTimer, so a ClibPeriodTimer can be
 * passed as well.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;

public interface KitTimerApi {
    ClibTimerInfo timerGetInfo(int handle);

    int timerSet(int handle, ClibBaseTimer timer);

    int timerDelete(int handle, byte timerId);

    int timerRefresh(int handle);
}
