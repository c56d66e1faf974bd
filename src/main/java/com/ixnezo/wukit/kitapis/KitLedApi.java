/*
 * Handle-taking twin of DevLedApi; ledGetInfo returns the ClibLedInfo for that handle.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibLedInfo;

public interface KitLedApi {
    ClibLedInfo ledGetInfo(int handle);

    int ledSetPower(int handle, int mode);

    int ledSetColor(int handle, int onColor, int offColor);
}
