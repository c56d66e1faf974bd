/*
 * Per-device timer calls; timerDelete takes the byte id stored in ClibBaseTimer.id.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;

public interface DevTimerApi {
    ClibTimerInfo timerGetInfo();

    int timerSet(ClibBaseTimer timer);

    int timerDelete(byte timerId);

    int timerRefresh();
}
