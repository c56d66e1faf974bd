/*
 * Lazy singleton that adds no members of its own: getInstance builds the kit on its first call and
 * returns that same object afterwards.
 */
package com.ixnezo.wukit.support_devs.wuneng;

import com.ixnezo.wukit.kits.BaseKit;

/**
 * Kit of the Eplug sockets: the common device calls only.
 */
public class EplugKit extends BaseKit implements KitEplugApi {
    private static EplugKit _instance = null;

    public static EplugKit getInstance() {
        if (_instance == null) {
            _instance = new EplugKit();
        }
        return _instance;
    }
}
