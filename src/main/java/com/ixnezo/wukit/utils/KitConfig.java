/*
 * Eager singleton created when the class loads; getKitType always answers KT_EH_AIRPLUG, so this
 * class never picks any other KitType value.
 */
package com.ixnezo.wukit.utils;

/**
 * Which kit and device family this app runs: the EH air plugs (air conditioner, TV and set-top box).
 */
public class KitConfig {
    public enum KitType {
        KT_WUJIA, KT_AIRPLUG, KT_TB, KT_EPLUG, KT_EH_AIRPLUG
    }

    private static KitConfig instance = new KitConfig();

    public static KitConfig getInstance() {
        return instance;
    }

    public KitType getKitType() {
        return KitType.KT_EH_AIRPLUG;
    }
}
