package com.weltenia.api.device;

import android.content.Context;

/**
 * 红外插座, 由 wukit 驱动, 不走TCP; handle 为 wukit 设备句柄
 */
public class PluginDevice extends SmartDevice {
	public PluginDevice(Context context) {
		super(context);
	}
}
