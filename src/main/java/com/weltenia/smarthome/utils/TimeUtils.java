/*
 * Formats millisecond timestamps with one of three shared patterns in the default locale and time
 * zone; callers pass the format they want to getTime.
 */
package com.weltenia.smarthome.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳(毫秒)的格式化
 */
public class TimeUtils {

    /**
     * These instances are created once, when the class loads, and keep the locale of that moment.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_MONTH = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    public static Date getDate(long timeInMillis) {
        return new Date(timeInMillis);
    }
}
