/*
 * Adds nothing to SmartDevice; the constructor only forwards the context.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 演示设备 (热水器)
 */
public class HotWaterDevice extends SmartDevice {
	public HotWaterDevice(Context context) {
		super(context);
	}
}
