/*
 * Per-device electricity calls; KitElecApi has the same calls with a handle as the first argument.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibElecInfo;

public interface DevElecApi {
    ClibElecInfo elecGetInfo();

    int elecSetPeakTime(short beginTime, short duration);

    int elecSetValleyTime(short beginTime, short duration);

    int elecSetPeakPrice(int price);

    int elecSetValleyPrice(int price);

    int elecRefresh();

    int elecClear();

    int elecJustify(short justifyFactor);
}
