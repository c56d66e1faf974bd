/*
 * Starts and stops probing for devices on the LAN and reads the ones found.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.user.KitLanDev;

import java.util.ArrayList;

public interface KitLanApi {
    ArrayList<KitLanDev> getLanDevInfo();

    void startProbe();

    void stopProbe();
}
