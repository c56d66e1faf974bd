/*
 * Small date helpers that format or parse in the device's default locale and time zone, creating a
 * new SimpleDateFormat on every call.
 */
package com.weltenia.smarthome.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** 今天是星期几, 0 为星期天 */
    public static int getWeek() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** 时间戳 (毫秒) 转为 "HH:mm" */
    public static String stampToHour(long stamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(stamp));
    }

    /** 按格式解析, 失败时为 null */
    public static Date parseDate(String date, String pattern) {
        try {
            // parse reads from the start of the string, so any text after a full match is ignored.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 时间戳 (毫秒) 转为 "yyyy-MM" */
    public static String MonthWithYear(long stamp) {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(stamp));
    }
}
