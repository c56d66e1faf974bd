/*
 * Builds a KitLanDev from a probe entry by copying seven fields one by one; any other
 * ClibLanDevInfo field keeps its default, and the constructor keeps no reference to info itself.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;

/**
 * A supported device of the LAN probe list.
 */
public class KitLanDev extends ClibLanDevInfo {
    public KitLanDev(ClibLanDevInfo info) {
        dev_sn = info.dev_sn;
        dev_type = info.dev_type;
        ext_type = info.ext_type;
        dev_run_mode = info.dev_run_mode;
        last_alive_time = info.last_alive_time;
        sm_success_time = info.sm_success_time;
        handle = info.handle;
    }
}
