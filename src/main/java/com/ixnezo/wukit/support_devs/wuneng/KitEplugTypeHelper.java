/*
 * Lazy singleton whose private constructor fills the inherited supportDevType list, so the
 * supported-type table already exists when getInstance first returns the helper.
 */
package com.ixnezo.wukit.support_devs.wuneng;

import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

/**
 * Eplug sockets: subtypes 21 and 22, ext types 1-5.
 */
public class KitEplugTypeHelper extends KitDevTypeHelper {
    private static KitEplugTypeHelper _instance = null;

    private KitEplugTypeHelper() {
        // Two subtypes and an ext-type table of two rows, each listing 1 to 5, go to
        // KitWunengDevType as written.
        supportDevType.add(new KitWunengDevType(new int[]{21, 22}, new int[][]{{1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}}));
    }

    public static KitEplugTypeHelper getInstance() {
        if (_instance == null) {
            _instance = new KitEplugTypeHelper();
        }
        return _instance;
    }
}
