/*
 * Handle-taking twin of DevElecApi: each method adds the handle as its first argument and is
 * otherwise the same, including the short begin and duration of the time setters.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibElecInfo;

public interface KitElecApi {
    ClibElecInfo elecGetInfo(int handle);

    int elecSetPeakTime(int handle, short beginTime, short duration);

    int elecSetValleyTime(int handle, short beginTime, short duration);

    int elecSetPeakPrice(int handle, int price);

    int elecSetValleyPrice(int handle, int price);

    int elecRefresh(int handle);

    int elecClear(int handle);

    int elecJustify(int handle, short justifyFactor);
}
