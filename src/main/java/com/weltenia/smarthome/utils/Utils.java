/*
 * Turns an operation record's action code and raw value into display text from the application's
 * resources; unknown codes and values are returned unchanged.
 */
package com.weltenia.smarthome.utils;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;

/**
 * 操作记录的文字: 动作代码 (LogPostUtil) 的名称与其值
 */
public class Utils {

    private static String str(int id) {
        return GlobalApplication.getInstance().getString(id);
    }

    /** 1 开关, 3 模式, 4 童锁 */
    public static String getMode(String action) {
        if ("1".equals(action)) return str(R.string.power);
        if ("3".equals(action)) return str(R.string.mode);
        if ("4".equals(action)) return str(R.string.child_lock);
        return action;
    }

    /** deviceMode 0 空调, 1 取暖器/插座 */
    public static String getModeData(String action, String data, int deviceMode) {
        // Any data other than "1" reads as off, including null.
        if ("1".equals(action)) return str("1".equals(data) ? R.string.on : R.string.off);
        // 童锁记录的值与锁的状态相反: "0" 为上锁
        if ("4".equals(action)) return str("0".equals(data) ? R.string.on : R.string.off);
        if ("3".equals(action)) {
            String[] modes = GlobalApplication.getInstance().getResources()
                    .getStringArray(deviceMode == 0 ? R.array.air_modes : R.array.heat_modes);
            try {
                // "2" picks the third mode name; a non-number, or an index past the array, throws
                // and falls back to the raw value.
                return modes[Integer.parseInt(data)];
            } catch (RuntimeException e) {
                return data;
            }
        }
        return data;
    }
}
