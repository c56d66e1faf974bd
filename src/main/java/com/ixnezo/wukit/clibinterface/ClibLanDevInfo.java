/*
 * Lives in clibinterface but extends a clib type, so it depends on that package.
 */
package com.ixnezo.wukit.clibinterface;

import com.ixnezo.clib.LanDevInfo;

/**
 * A device found by the LAN probe: LanDevInfo plus the handle the library gives it.
 */
public class ClibLanDevInfo extends LanDevInfo {
    public int handle;
}
