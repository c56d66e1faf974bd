/*
 * Starts and stops network configuration of a new device.
 */
package com.ixnezo.wukit.kitapis;

public interface KitConfigApi {
    void startSmartConfig(String ssid, String passwd, int confMode, int overtime);

    void stopSmartConfig();
}
