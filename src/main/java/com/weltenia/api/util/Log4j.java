/*
 * Thin wrappers over android.util.Log under one fixed tag, plus a toast that may be called from
 * any thread.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示
 */
public class Log4j {

    private static final String TAG = "2026";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void toast(final String msg, final Context context) {
        // Posted to the main looper so the toast also works when called from a worker thread;
        // context must stay valid until the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
