package com.weltenia.smarthome.activity;

/**
 * 插座的预约即其定时器: 定时器列表 (handle 同邻近界面)
 */
public class AppointmentActivity extends PluginTimerListActivity {
}
