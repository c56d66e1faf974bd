/*
 * Lazy singleton over BaseKit that adds nothing. The first getInstance call creates it, and later
 * calls return the same object.
 */
package com.ixnezo.wukit.support_devs.tb_pump;

import com.ixnezo.wukit.kits.BaseKit;

/**
 * Kit of the test-box pumps: the common device calls only.
 */
public class TbPumpKit extends BaseKit {
    private static TbPumpKit _instance = null;

    public static TbPumpKit getInstance() {
        if (_instance == null) {
            _instance = new TbPumpKit();
        }
        return _instance;
    }
}
