/*
 * Adds nothing to SmartDevice except a constructor that hands it the context.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 演示设备 (净水器)
 */
public class WaterPureDevice extends SmartDevice {
	public WaterPureDevice(Context context) {
		super(context);
	}
}
