/*
 * Checks a set of runtime permissions as a whole.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtils {

    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first missing permission, so an empty array returns true.
                return false;
            }
        }
        return true;
    }
}
