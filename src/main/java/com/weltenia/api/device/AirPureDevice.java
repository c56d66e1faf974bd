/*
 * Adds no behaviour to SmartDevice; the constructor only passes the context up.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 演示设备 (空气净化器)
 */
public class AirPureDevice extends SmartDevice {
	public AirPureDevice(Context context) {
		super(context);
	}
}
