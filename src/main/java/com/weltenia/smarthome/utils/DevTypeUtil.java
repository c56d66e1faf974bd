/*
 * A single, eagerly created instance with no state: getDevType asks the kit for the handle's type
 * and translates it.
 */
package com.weltenia.smarthome.utils;

import com.ixnezo.wukit.utils.KitShareData;

/**
 * The app's names of the IR plug kinds, read from the kit for a logged-in plug's handle.
 */
public class DevTypeUtil {
    public enum DevType {
        DEV_UNKNOWN, DEV_WUKONG, DEV_WUKONG_EH
    }

    private static final DevTypeUtil instance = new DevTypeUtil();

    public static DevTypeUtil getInstance() {
        return instance;
    }

    public DevType getDevType(int handle) {
        switch (KitShareData.kit.getDevType(handle)) {
            case DEV_WK:
                return DevType.DEV_WUKONG;
            case DEV_EHWK:
                return DevType.DEV_WUKONG_EH;
            // Any kit type other than the two known ones becomes DEV_UNKNOWN, so callers must
            // handle that value.
            default:
                return DevType.DEV_UNKNOWN;
        }
    }
}
