/*
 * Per-device LED calls, matching KitLedApi without the handle argument.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibLedInfo;

public interface DevLedApi {
    ClibLedInfo ledGetInfo();

    int ledSetPower(int mode);

    int ledSetColor(int onColor, int offColor);
}
