/*
 * Reads a temperature schedule string for today's weekday and turns it into chart points, the next
 * scheduled change, or the most recent scheduled temperature. Two layouts are handled. The Host
 * methods use 48-character day blocks and scan them for '0' characters. The Context methods use
 * 12-character day blocks of two-character hex slot codes, looked up through the times resource
 * arrays. Each public method picks today's schedule block and its matching temperature block by
 * DateUtil.getWeek and passes both to a private scanner, which reads each temperature as the two
 * characters at the same offset as the slot. No state is kept between calls.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.DataElcEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能： 处理 图表温度显示
 */

public class ChartDateUtil {

    /**
     * 星期 0为星期天
     */
    public static List<DataElcEntity> getHostDate(String data) {
        // Monday (1) to Saturday (6) blocks start at offset 4 and sit 48 characters apart, and
        // Sunday (0) comes last at 292. The temperature blocks repeat that order from 340, so data
        // must be at least 676 characters long or substring throws
        // StringIndexOutOfBoundsException.
        int i = DateUtil.getWeek();
        String weekD,weekF;
        switch (i) {
            case 0:
                weekD = data.substring(292, 340);
                weekF = data.substring(628, 676);
                return serachTemp(weekD, weekF);
            case 1:
                weekD = data.substring(4, 52);
                weekF = data.substring(340, 388);
                return serachTemp(weekD, weekF);
            case 2:
                weekD = data.substring(52, 100);
                weekF = data.substring(388, 436);
                return serachTemp(weekD, weekF);
            case 3:
                weekD = data.substring(100, 148);
                weekF = data.substring(436, 484);
                return serachTemp(weekD, weekF);
            case 4:
                weekD = data.substring(148, 196);
                weekF = data.substring(484, 532);
                return serachTemp(weekD, weekF);
            case 5:
                weekD = data.substring(196, 244);
                weekF = data.substring(532, 580);
                return serachTemp(weekD, weekF);
            case 6:
                weekD = data.substring(244, 292);
                weekF = data.substring(580, 628);
                return serachTemp(weekD, weekF);
            // Reached only if getWeek returns a value outside 0 to 6, in which case the caller
            // gets null.
            default:
                return null;
        }
    }

    /**
     * 返回下一个预定时间
     */
    public static String getNextHostDate(String data) {
        // Uses the same offsets as getHostDate. The result is the next entry as
        // hour:minutes-temperature, or " - " when no entry lies after the current hour.
        int i = DateUtil.getWeek();
        String weekD, weekF;
        switch (i) {
            case 0:
                weekD = data.substring(292, 340);
                weekF = data.substring(628, 676);
                return serachNextTemp(weekD, weekF);
            case 1:
                weekD = data.substring(4, 52);
                weekF = data.substring(340, 388);
                return serachNextTemp(weekD, weekF);
            case 2:
                weekD = data.substring(52, 100);
                weekF = data.substring(388, 436);
                return serachNextTemp(weekD, weekF);
            case 3:
                weekD = data.substring(100, 148);
                weekF = data.substring(436, 484);
                return serachNextTemp(weekD, weekF);
            case 4:
                weekD = data.substring(148, 196);
                weekF = data.substring(484, 532);
                return serachNextTemp(weekD, weekF);
            case 5:
                weekD = data.substring(196, 244);
                weekF = data.substring(532, 580);
                return serachNextTemp(weekD, weekF);
            case 6:
                weekD = data.substring(244, 292);
                weekF = data.substring(580, 628);
                return serachNextTemp(weekD, weekF);
            default:
                return null;
        }
    }

    /**
     * 返回上一个预设温度
     */
    public static float getLastHostDate(String data) {
        // Uses the same offsets as getHostDate; hostTemp stays 0 and is returned only for a
        // weekday outside 0 to 6.
        int i = DateUtil.getWeek();
        float hostTemp = 0;
        String weekD, weekF;
        switch (i) {
            case 0:
                weekD = data.substring(292, 340);
                weekF = data.substring(628, 676);
                return serachLastTemp(weekD, weekF);
            case 1:
                weekD = data.substring(4, 52);
                weekF = data.substring(340, 388);
                return serachLastTemp(weekD, weekF);
            case 2:
                weekD = data.substring(52, 100);
                weekF = data.substring(388, 436);
                return serachLastTemp(weekD, weekF);
            case 3:
                weekD = data.substring(100, 148);
                weekF = data.substring(436, 484);
                return serachLastTemp(weekD, weekF);
            case 4:
                weekD = data.substring(148, 196);
                weekF = data.substring(484, 532);
                return serachLastTemp(weekD, weekF);
            case 5:
                weekD = data.substring(196, 244);
                weekF = data.substring(532, 580);
                return serachLastTemp(weekD, weekF);
            case 6:
                weekD = data.substring(244, 292);
                weekF = data.substring(580, 628);
                return serachLastTemp(weekD, weekF);
            default:
                return hostTemp;
        }
    }


    // 转化获取时间和温度的
    private static List<DataElcEntity> serachTemp(String data, String strTemp) {
        List<DataElcEntity> list = new ArrayList<>();
        String key = "0";
        int index = 0;
        // Each '0' in the day block yields one point, and the scan resumes two characters past the
        // match, so a '0' directly after a matched one is not picked up. For example, "1101000"
        // matches at 2, 4 and 6 but not at 5.
        while ((index = data.indexOf(key, index)) != -1) {
            DataElcEntity dateEntity = new DataElcEntity();
            // 温度的十六进制
            String temp = strTemp.substring(index, index + 2);
            float floatTemp = TmpUtils.DataToTpt(temp);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            index = index + key.length() + 1;

            Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + temp);
            Log4j.i(">>>>>>>>>>>>>>>>>>>温度" + floatTemp);
            // index has already moved on by two, so index / 2 - 1 equals the match offset halved;
            // a match at 6 gives time slot 3.
            dateEntity.setTime(index / 2 - 1);
            dateEntity.setFloat(floatTemp);
            list.add(dateEntity);
        }
        return list;
    }

    // 转化获取时间和温度的
    private static String serachNextTemp(String data, String strTemp) {
        Date date = new Date();
        // Date.getHours gives the local hour from 0 to 23, and this scanner compares whole hours
        // only.
        int hours = date.getHours();
        String key = "0";
        String temp;
        // Returned unchanged when no match lies after the current hour.
        String nextime = " - ";
        int index = 0;
        // Stops at the first '0' whose offset / 2 is past the current hour. At 9 o'clock a match
        // at 20 gives time 10, and the matched digit 0 maps to 15, so the text is "10:15-"
        // followed by the converted temperature.
        while ((index = data.indexOf(key, index)) != -1) {
            // 温度的十六进制
            temp = strTemp.substring(index, index + 2);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            int time = index / 2;
            if (time > hours) {
                String strDD = data.substring(index, index + 1);
                String tt;
                switch (Integer.parseInt(strDD)) {
                    case 0:
                        tt = "15";
                        break;
                    case 1:
                        tt = "30";
                        break;
                    case 2:
                        tt = "45";
                        break;
                    default:
                        tt = "00";
                        break;
                }
                float floatTemp = TmpUtils.DataToTpt(temp);
                nextime = time + ":" + tt + "-" + floatTemp;
                break;
            }
            // Uses the same two-character step as serachTemp; the step is not reached once a later
            // match has been returned through the break.
            index = index + key.length() + 1;
            Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + temp);
        }
        return nextime;
    }

    // 得到上一个小时的预设温度
    private static float serachLastTemp(String data, String strTemp) {
        Calendar ca = Calendar.getInstance();
        // HOUR_OF_DAY gives the hour on the 24-hour clock.
        int hours = ca.get(Calendar.HOUR_OF_DAY);
        String key = "0";
        String temp;
        float lastTemp = 0;
        int index = 0;
        // Keeps the temperature of the last match whose offset / 2 + 1 does not exceed the current
        // hour, and stops at the first match that does. At hour 8, matches at 0, 10 and 20 give
        // times 1, 6 and 11, so the result comes from offset 10. With no qualifying match the
        // result is 0.
        while ((index = data.indexOf(key, index)) != -1) {
            // 温度的十六进制
            temp = strTemp.substring(index, index + 2);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
            int time = index / 2 + 1;
            if (time > hours) {
                break;
            }
            lastTemp = TmpUtils.DataToTpt(temp);
            index = index + key.length() + 1;
            Log4j.i(">>>>>>>>>>>>>>>>>>>温度十六进" + temp);
        }
        return lastTemp;
    }

    /**
     * 返回温度列表
     */
    public static List<DataElcEntity> getDate(Context context,String data) {
        // Input of four characters or fewer holds no day blocks, so null is returned before any
        // substring call.
        if (data.length() <= 4) return null;
        // Each day block here is 12 characters, six two-character slots. Monday to Saturday start
        // at offset 4 and Sunday sits at 76, and the temperatures follow in the same order from
        // 88, so data needs at least 172 characters.
        int i = DateUtil.getWeek();
        String weekD,weekF;
        switch (i) {
            case 0:
                weekD = data.substring(76, 88);
                weekF = data.substring(160, 172);
                return serachTemp2(context,weekD, weekF);
            case 1:
                weekD = data.substring(4, 16);
                weekF = data.substring(88, 100);
                return serachTemp2(context,weekD, weekF);
            case 2:
                weekD = data.substring(16, 28);
                weekF = data.substring(100, 112);
                return serachTemp2(context,weekD, weekF);
            case 3:
                weekD = data.substring(28, 40);
                weekF = data.substring(112, 124);
                return serachTemp2(context,weekD, weekF);
            case 4:
                weekD = data.substring(40, 52);
                weekF = data.substring(124, 136);
                return serachTemp2(context,weekD, weekF);
            case 5:
                weekD = data.substring(52, 64);
                weekF = data.substring(136, 148);
                return serachTemp2(context,weekD, weekF);
            case 6:
                weekD = data.substring(64, 76);
                weekF = data.substring(148, 160);
                return serachTemp2(context,weekD, weekF);
            default:
                return null;
        }
    }

    /**
     * 返回下一个预定时间
     */
    public static String getNextDate(Context context,String data) {
        // Uses the same offsets as getDate but has no length check, so short input throws from
        // substring.
        int i = DateUtil.getWeek();
        String weekD, weekF;
        switch (i) {
            case 0:
                weekD = data.substring(76, 88);
                weekF = data.substring(160, 172);
                return NextTemp2(context,weekD, weekF);
            case 1:
                weekD = data.substring(4, 16);
                weekF = data.substring(88, 100);
                return NextTemp2(context,weekD, weekF);
            case 2:
                weekD = data.substring(16, 28);
                weekF = data.substring(100, 112);
                return NextTemp2(context,weekD, weekF);
            case 3:
                weekD = data.substring(28, 40);
                weekF = data.substring(112, 124);
                return NextTemp2(context,weekD, weekF);
            case 4:
                weekD = data.substring(40, 52);
                weekF = data.substring(124, 136);
                return NextTemp2(context,weekD, weekF);
            case 5:
                weekD = data.substring(52, 64);
                weekF = data.substring(136, 148);
                return NextTemp2(context,weekD, weekF);
            case 6:
                weekD = data.substring(64, 76);
                weekF = data.substring(148, 160);
                return NextTemp2(context,weekD, weekF);
            default:
                return null;
        }
    }

    /**
     * 返回上一个预设温度
     */
    public static float getLastDate(Context context,String data) {
        // Uses the same offsets as getDate; 0 is returned for a weekday outside 0 to 6.
        int i = DateUtil.getWeek();
        float hostTemp = 0;
        String weekD, weekF;
        switch (i) {
            case 0:
                weekD = data.substring(76, 88);
                weekF = data.substring(160, 172);
                return LastTemp2(context,weekD, weekF);
            case 1:
                weekD = data.substring(4, 16);
                weekF = data.substring(88, 100);
                return LastTemp2(context,weekD, weekF);
            case 2:
                weekD = data.substring(16, 28);
                weekF = data.substring(100, 112);
                return LastTemp2(context,weekD, weekF);
            case 3:
                weekD = data.substring(28, 40);
                weekF = data.substring(112, 124);
                return LastTemp2(context,weekD, weekF);
            case 4:
                weekD = data.substring(40, 52);
                weekF = data.substring(124, 136);
                return LastTemp2(context,weekD, weekF);
            case 5:
                weekD = data.substring(52, 64);
                weekF = data.substring(136, 148);
                return LastTemp2(context,weekD, weekF);
            case 6:
                weekD = data.substring(64, 76);
                weekF = data.substring(148, 160);
                return LastTemp2(context,weekD, weekF);
            default:
                return hostTemp;
        }
    }

    // 转化获取时间和温度的
    private static List<DataElcEntity> serachTemp2(Context context,String data, String strTemp) {
        List<DataElcEntity> list = new ArrayList<>();
        String flagNumber;
        String flagTime;
        String temp;
        // Walks the six slots in their stored order, so the list keeps that order. A code at or
        // past the length of the times array adds nothing to the list.
        for (int index = 0; index < data.length(); index += 2) {
            DataElcEntity dateEntity = new DataElcEntity();
            // 时间表示的角标
            flagNumber = data.substring(index, index + 2);
            // 温度的十六进制
            temp = strTemp.substring(index, index + 2);
            // "FF" 表示空位，仍加入一个空的条目
            if (!flagNumber.equals("FF")) {
                // The code from HexHelper.HexConverDec indexes R.array.times, and that entry must
                // be an integer string because Integer.parseInt reads it for setTime.
                float time = HexHelper.HexConverDec(flagNumber);
                String[] times = context.getResources().getStringArray(R.array.times);
                if (time >= times.length) {
                    continue;
                }
                flagTime = times[(int) time];
                dateEntity.setTime(Integer.parseInt(flagTime));
                float floatTemp = TmpUtils.DataToTpt(temp);
                dateEntity.setFloat(floatTemp);
            }
            list.add(dateEntity);
        }
        return list;
    }

    // 转化获取时间和温度的
    private static String NextTemp2(Context context,String data, String strTemp) {
        Date date = new Date();
        // Current local hour and minute, both used to find the next slot.
        int hours = date.getHours();
        int minutes = date.getMinutes();
        int minnum;
        String flagNumber;
        String temp;
        String flagTime;
        String nextime = " - ";
        for (int index = 0; index < data.length(); index += 2) {
            // 时间表示的角标
            flagNumber = data.substring(index, index + 2);
            // 温度的十六进制
            temp = strTemp.substring(index, index + 2);
            if (flagNumber.equals("FF")) {
                continue;
            }
            float time = HexHelper.HexConverDec(flagNumber);
            // Both branches give time % 4 for non-negative codes, which is treated as the quarter
            // of the hour; code 37 gives 1, so that slot counts as 15 minutes past its hour.
            if (time < 4) {
                minnum = (int) time;
            } else {
                minnum = (int) time % 4;
            }
            // The times array is loaded again for every slot; codes past its length are skipped,
            // and the same code then indexes times_string for the displayed text.
            String[] times = context.getResources().getStringArray(R.array.times);
            if (time >= times.length) {
                continue;
            }
            flagTime = times[(int) time];
            String[] time_string = context.getResources().getStringArray(R.array.times_string);
            String show_time = time_string[(int) time];
            // The first slot in stored order wins: either its times entry is a later hour, or it
            // is the same hour with its quarter still ahead. At 9:10 a slot for hour 9 with
            // quarter 1 qualifies because 15 > 10, while quarter 0 does not.
            if (Integer.parseInt(flagTime) > hours) {
                float floatTemp = TmpUtils.DataToTpt(temp);
                return show_time + "-" + floatTemp;
            } else if (Integer.parseInt(flagTime) == hours) {
                if (minnum * 15 > minutes) {
                    float floatTemp = TmpUtils.DataToTpt(temp);
                    return show_time + "-" + floatTemp;
                }
            }
        }
        // Returned when no slot qualifies, including when every slot is FF.
        return nextime;
    }

    // 得到上一个小时的预设温度
    private static float LastTemp2(Context context,String data, String strTemp) {
        Calendar ca = Calendar.getInstance();
        int hours = ca.get(Calendar.HOUR_OF_DAY);
        String flagNumber;
        String temp;
        String flagTime;
        float lastTemp = 0;
        // Only hours are compared here, without the quarter check used in NextTemp2. The scan
        // stops at the first slot whose hour exceeds the current one and returns the temperature
        // of the last slot before it, or 0 if there is none.
        for (int index = 0; index < data.length(); index += 2) {
            // 时间表示的角标
            flagNumber = data.substring(index, index + 2);
            // 温度的十六进制
            temp = strTemp.substring(index, index + 2);
            // Empty "FF" slots and codes beyond the times array are skipped.
            if (flagNumber.equals("FF")) {
                continue;
            }
            float time = HexHelper.HexConverDec(flagNumber);
            String[] times = context.getResources().getStringArray(R.array.times);
            if (time >= times.length) {
                continue;
            }
            flagTime = times[(int) time];
            if (Integer.parseInt(flagTime) > hours) {
                break;
            }
            lastTemp = TmpUtils.DataToTpt(temp);
            Log4j.i(">>>>>>>>>>>>>>>>>>>角标" + index);
        }
        return lastTemp;
    }
}
