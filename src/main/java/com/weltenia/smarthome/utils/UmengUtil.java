/*
 * Records analytics events by name: each Event call writes one log line, such as "event EventLogin
 * {from=menu}", using the map's toString, and a null map prints "null".
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.util.Log4j;

import java.util.Map;

/**
 * 统计事件. 统计服务不在本工程内, 这里把每个事件和参数写进日志
 */
public class UmengUtil {

    /**
     * The constant names are what gets logged, so renaming one changes the logged text.
     */
    public enum UmengEventId {
        EventAddFriend, EventApBindFail, EventApBindOK, EventBoilerLock, EventBoilerReset, EventBoilerSeason,
        EventBoilerT, EventChangeMode, EventChangeT, EventChangeWindDirect, EventChangeWindStrength, EventLock,
        EventLockChild, EventLogin, EventLogout, EventOneKeyBindFail, EventOneKeyBindOK, EventPluginBindOk,
        EventPluginTimer, EventProgram, EventShareDeviceToFriends, EventSwitchDeviceGroup
    }

    public static void Event(Context context, UmengEventId eventId, Map<String, String> params) {
        Log4j.i("event " + eventId.name() + " " + params);
    }
}
