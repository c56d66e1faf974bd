/*
 * Adds no behaviour; the constructor only passes the context to SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 演示设备 (Lolut)
 */
public class LolutDemoDevice extends SmartDevice {
	public LolutDemoDevice(Context context) {
		super(context);
	}
}
