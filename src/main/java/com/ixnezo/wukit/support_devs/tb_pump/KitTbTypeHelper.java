/*
 * Lazy singleton that, unlike KitAirplugTypeHelper, adds no device types, so its inherited list
 * stays as KitDevTypeHelper leaves it.
 */
package com.ixnezo.wukit.support_devs.tb_pump;

import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

/**
 * Device types of the test-box kit; none of this app's devices is one.
 */
public class KitTbTypeHelper extends KitDevTypeHelper {
    private static KitTbTypeHelper _instance = null;

    public static KitTbTypeHelper getInstance() {
        if (_instance == null) {
            _instance = new KitTbTypeHelper();
        }
        return _instance;
    }
}
