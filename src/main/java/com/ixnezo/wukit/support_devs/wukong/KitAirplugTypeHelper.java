/*
 * Lazy singleton whose only entry is added in the private constructor, so the list is filled once,
 * on the first getInstance call, and never grows after that.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

/**
 * Plain air plugs only: subtype 16, ext type 1.
 */
public class KitAirplugTypeHelper extends KitDevTypeHelper {
    private static KitAirplugTypeHelper _instance = null;

    private KitAirplugTypeHelper() {
        supportDevType.add(new KitWukongDevType(new int[]{16}, new int[][]{{1}}));
    }

    public static KitAirplugTypeHelper getInstance() {
        if (_instance == null) {
            _instance = new KitAirplugTypeHelper();
        }
        return _instance;
    }
}
