package com.weltenia.smarthome;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局设备列表: 当前账号的插件设备, 切换账号时释放
 */
public class GlobalDeviceListHandler {

    private static final List<Object> sPluginDevices = new ArrayList<>();

    public static void releasePlguinDevices() {
        sPluginDevices.clear();
    }
}
