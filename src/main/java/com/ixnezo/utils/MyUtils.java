/*
 * Static helpers. getUUID keeps its value in the private "clib" preferences under the key "uuid".
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;
import java.util.UUID;

public class MyUtils {
    /** The phone's time zone, in whole hours east of UTC. */
    public static int getZone() {
        // Integer division truncates toward zero, and the raw offset ignores daylight saving:
        // +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /** This install's id, made once and kept in the preferences. */
    public static String getUUID(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("clib", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
